/*
 * Reuses the farmers list and search from FarmersActivity, but tapping a farmer opens
 * FarmerObservationActivity with that farmer's appid. It inflates the layout a second time after
 * the parent's onCreate, so the list and add button listeners are bound again to the new views.
 * Reassigning farmerslistView makes the inherited refresh fill the list that is actually on
 * screen.
 */
package org.norrevel.r4a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class FarmersObservationsActivity extends FarmersActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent already set this layout; inflating it again replaces those views, so the
        // listeners below must be attached again.
        setContentView(R.layout.activity_farmers);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Observation for farmers");


        Answers.getInstance().logCustom(new CustomEvent("Observations"));


        farmerslistView = (ListView) findViewById(R.id.farmerslist);

        farmerslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent newintent = new Intent(FarmersObservationsActivity.this, FarmerObservationActivity.class);

                newintent.putExtra("appid",farmerList.get(position).get("appid").getAsString());

                startActivity(newintent);
            }
        });
    


        View addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent newintent = new Intent(FarmersObservationsActivity.this, FarmerActivity.class);
                startActivity(newintent);
            }
        });

    }


}
