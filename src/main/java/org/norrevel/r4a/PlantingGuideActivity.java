/*
 * Shows a planting guide for one crop and opens WebViewActivity for each of its four sections. The
 * crop name comes from the optional "crop" extra and is shown in the step title and the activity
 * title. Each button passes WebViewActivity a "title" extra made of its section label, a space and
 * the crop name.
 */
package org.norrevel.r4a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PlantingGuideActivity extends BaseActivity {

    /**
     * Stays empty when the intent has no crop extra, so the section titles then end in a trailing
     * space, e.g. the fertilization label followed by " ".
     */
    String crop="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planting_guide);

        // Up and home are shown only when the theme provides an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        TextView step2_title = (TextView)findViewById(R.id.step2_title);

        if (getIntent().hasExtra("crop")) {

            crop = getIntent().getStringExtra("crop");
            step2_title.setText(crop);

            setTitle(getString(R.string.planting_guide) + " - " + getIntent().getStringExtra("crop"));
        }

        // Final copy captured by the four click listeners below; it holds the crop as read here.
        final String cropName = crop;

        Button fertilization_btn = (Button) findViewById(R.id.fertilization_btn);
        fertilization_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlantingGuideActivity.this, WebViewActivity.class);
                // Only a title is passed; for crop Maize this is the fertilization label, a space,
                // then Maize.
                intent.putExtra("title", getString(R.string.fertilization) + " " + cropName);
                startActivity(intent);
            }
        });

        Button pest_button = (Button) findViewById(R.id.pest_button);
        pest_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlantingGuideActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.pest_control) + " " + cropName);
                startActivity(intent);
            }
        });

        Button irrigation_button = (Button) findViewById(R.id.irrigation_button);
        irrigation_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlantingGuideActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.irrigation) + " " + cropName);
                startActivity(intent);
            }
        });

        Button harvesting_button = (Button) findViewById(R.id.harvesting_button);
        harvesting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PlantingGuideActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.harvesting) + " " + cropName);
                startActivity(intent);
            }
        });
    }
}
