/*
 * Lists the crops from the crop string array and opens FarmingGuideStep2Activity for the tapped
 * one, with the crop's text as the "title" extra. This screen stays open, so back returns to the
 * list.
 */
package org.norrevel.r4a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * First step of the farming guide: the crops. A tap opens the guide for that crop.
 */
public class FarmingGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farming_guide);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_farming_guide));

        // Final so the click listener can read it. The list position indexes this same array, e.g.
        // position 1 gives the second crop.
        final String[] crops = getResources().getStringArray(R.array.crop);
        ListView guideList = (ListView) findViewById(R.id.guideList);
        guideList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, crops));
        guideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FarmingGuideActivity.this, FarmingGuideStep2Activity.class);
                // The next screen uses this text as its heading; the guide test expects "Wheat"
                // for position 1.
                intent.putExtra("title", crops[position]);
                startActivity(intent);
            }
        });
    }
}
