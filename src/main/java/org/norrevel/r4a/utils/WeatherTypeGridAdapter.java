/*
 * Supplies a grid of the nine fixed weather types built in the constructor, each shown as a
 * grid_row view with its label and icon. Items are int pairs, string resource first and drawable
 * resource second, the same shape WeatherListAdapter reads.
 */
package org.norrevel.r4a.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.norrevel.r4a.R;

public class WeatherTypeGridAdapter extends BaseAdapter{

    /**
     * The order added here, sun first and flood last, is the grid order, and position indexes
     * straight into it.
     */
    public ArrayList<int[]> items = new ArrayList<>();

    private Context mContext;

    public WeatherTypeGridAdapter(Context c) {
        mContext = c;
        int icon;
        int label;

        // Each pair is a new array, so entries never share storage even though label, icon and
        // next are reused.
        label = R.string.sun;
        icon = R.drawable.sun;
        int[] next = new int[]{label,icon};
        items.add(next);

        label = R.string.wind;
        icon = R.drawable.wind;
        next = new int[]{label,icon};
        items.add(next);

        label = R.string.rain;
        icon = R.drawable.rain;
        next = new int[]{label,icon};
        items.add(next);

        label = R.string.thunder;
        icon = R.drawable.thunder;
        next = new int[]{label,icon};
        items.add(next);

        label = R.string.tornado;
        icon = R.drawable.tornado;
        next = new int[]{label,icon};
        items.add(next);

        label = R.string.fog;
        icon = R.drawable.fog;
        next = new int[]{label,icon};
        items.add(next);

        label = R.string.frost;
        icon = R.drawable.frost;
        next = new int[]{label,icon};
        items.add(next);

        label = R.string.hail;
        icon = R.drawable.hail;
        next = new int[]{label,icon};
        items.add(next);

        label = R.string.flood;
        icon = R.drawable.flood;
        next = new int[]{label,icon};
        items.add(next);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * getItem returns null and getItemId 0 for every position, so a click handler has to look the
     * pair up in items by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflate a grid row with label and icon for each item
    public View getView(int position, View convertView, ViewGroup parent) {

        int label = items.get(position)[0];
        int icon = items.get(position)[1];
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, ignoring convertView; passing the parent with
        // false gives layout parameters while leaving attachment to the grid.
        View rowView = inflater.inflate(R.layout.grid_row, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.image_name);
        textView.setText(mContext.getString(label));
        ImageView imageView = (ImageView) rowView.findViewById(R.id.album_image);
        imageView.setImageResource(icon);
        return rowView;
    }
}
