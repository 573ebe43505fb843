/*
 * Lists weather entries, each an int pair of a string resource and a drawable resource, as
 * single-line rows with the icon after the text. Rows are built and counted from the list passed
 * to the constructor, not from the empty list given to the superclass.
 */
package org.norrevel.r4a.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WeatherListAdapter extends ArrayAdapter {

    ArrayList<int[]> list;
    private LayoutInflater vi;
    private int resource;
    private Context context;

    public WeatherListAdapter(Context context, int resource, ArrayList<int[]> objects) {
        super(context, resource, new ArrayList());
        this.list = objects;
        this.resource = resource;
        this.vi = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each item holds a string resource and a drawable resource
        int label = list.get(position)[0];
        int icon = list.get(position)[1];
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(android.R.layout.simple_list_item_1, null);
        }

        TextView card_name = (TextView) convertView.findViewById(android.R.id.text1);
        card_name.setText(context.getString(label));
        // The icon goes in the end slot of the compound drawables, sized to its own bounds; the
        // zeros leave the other three sides empty.
        card_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);

        return convertView;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }
}
