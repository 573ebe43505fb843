/*
 * Reuses the farmers list and search from FarmersActivity, but tapping a farmer opens
 * FarmerRainObservationActivity with that farmer's appid. The layout is inflated again after the
 * parent's onCreate, so farmerslistView is looked up again and the inherited refresh fills the
 * visible list.
 */
package org.norrevel.r4a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class FarmersRainObservationsActivity extends FarmersActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmers);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Rain Observation for farmers");


        Answers.getInstance().logCustom(new CustomEvent("Rain Observations"));


        // Must point at the new view, since refresh in the parent writes its adapter to this
        // field.
        farmerslistView = (ListView) findViewById(R.id.farmerslist);

        farmerslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent newintent = new Intent(FarmersRainObservationsActivity.this, FarmerRainObservationActivity.class);

                newintent.putExtra("appid",farmerList.get(position).get("appid").getAsString());

                startActivity(newintent);
            }
        });
    }


}
