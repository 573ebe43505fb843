/*
 * Shows the options for one crop in the farming guide; the crop name arrives as the "title" extra
 * and is used for both the heading and the screen title. The planting button forwards that crop to
 * PlantingGuideActivity.
 */
package org.norrevel.r4a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FarmingGuideStep2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farming_guide_step2);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(getString(R.string.menu_farming_guide));

        // Stays empty when no "title" extra is given, so the planting guide then receives an empty
        // crop.
        String crop = "";//Default


        TextView title = (TextView) findViewById(R.id.step2_title);

        if (getIntent().hasExtra("title")) {
            crop = getIntent().getStringExtra("title");

            title.setText(crop);
            setTitle(getString(R.string.menu_farming_guide) + " - " + getIntent().getStringExtra("title"));
        }


        Button plantingButton = (Button) findViewById(R.id.planting_button);
        // A final copy is needed because the anonymous click listener can only capture final
        // locals.
        final String finalCrop = crop;
        plantingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent newintent = new Intent(FarmingGuideStep2Activity.this, PlantingGuideActivity.class);
                newintent.putExtra("crop", finalCrop);
                // Passes the string resource id as an int, not the resolved text.
                newintent.putExtra("title", R.string.menu_farming_guide);
                startActivity(newintent);
            }
        });




        Button requirementsButton = (Button) findViewById(R.id.requirements_button);
        requirementsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //TODO: implement
                showMsg("To be implemented");
            }
        });

    }

}
