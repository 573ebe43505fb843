/*
 * Shows each farmer JsonObject as a two-line row, name above address, reusing recycled rows. The
 * superclass is given an empty list while getCount and getView read the list passed in, so rows
 * follow that list as it stands when the view redraws.
 */
package org.norrevel.r4a.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class FarmerListAdapter extends ArrayAdapter {

    ArrayList<JsonObject> list;
    private LayoutInflater vi;
    private int resource;
    private Context context;

    public FarmerListAdapter(Context context, int resource, ArrayList<JsonObject> objects) {
        super(context, resource, new ArrayList());
        this.list = objects;
        this.resource = resource;
        this.vi = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JsonObject farmer = list.get(position);
        // A recycled row is reused as is; a new one is inflated from the platform two-line layout
        // rather than from resource.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(android.R.layout.simple_list_item_2, null);
        }

        Typeface.createFromAsset(context.getAssets(), "fonts/arfica.ttf");

        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        TextView text2 = (TextView) convertView.findViewById(android.R.id.text2);
        // Every farmer is read as having a name; a missing one would throw here.
        text1.setText(farmer.get("name").getAsString());
        // The address may be missing or JSON null. Both cases leave the second line empty.
        if (farmer.has("address") && !farmer.get("address").isJsonNull()){
            text2.setText(farmer.get("address").getAsString());
        } else {
            text2.setText("");
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }
}
