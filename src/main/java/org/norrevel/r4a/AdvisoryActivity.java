/*
 * Shows three advisory rows, for planting, weeding and disease spraying, for one farmer found
 * through the appid extra. onCreate finds the farmer in the shared DataModel singleton, sets each
 * row to open a detail screen, and hides the extra buttons. onResume clears the shared weed,
 * advisories and disease arrays, then calls reload. reload copies the farmer's planting, weed and
 * disease arrays into DataModel and sets each row's text and icon from the first entry. The row
 * click handlers read those DataModel arrays, so what they allow depends on the last reload.
 */
package org.norrevel.r4a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;

public class AdvisoryActivity extends BaseActivity {
    RelativeLayout row1, row2, row3;
    TextView textRow1, textRow2, textRow3, farmerTextView;
    JsonObject farmer;
    /**
     * Only forwarded to the detail screens; stays 0 when the intent has no position extra.
     */
    int position;
    /**
     * appid starts empty and is replaced from the intent. crop is filled in onCreate and forwarded
     * to every detail screen.
     */
    String appid = "", crop;
    ImageView smileyRow1, smileyRow2, smileyRow3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Advisory for farmer");

        if (getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", 0);
        }
        Answers.getInstance().logCustom(new CustomEvent("Advisories"));

        // The stored farmers are read when none are in memory yet. Without an "appid" extra or a
        // farmer that matches it there is nothing to show, so the screen closes. reload() reads
        // the same extra again on every resume.
        if (getIntent().hasExtra("appid")) {
            appid = getIntent().getStringExtra("appid");
            String stored = DataModel.getData(this, Constants.FARMERS);
            // The stored JSON is parsed only when nothing is cached, so an array already in memory
            // takes precedence over the stored copy.
            if (DataModel.getInstance().farmers == null && stored != null)
                DataModel.getInstance().farmers = new JsonParser().parse(stored).getAsJsonArray();
            farmer = DataModel.getInstance().getFarmerByAppID(appid);
            setTitle(getString(R.string.menu_advisories));
        }
        if (farmer == null) {
            finish();
            return;
        }

        // A farmer record without a crop field is treated as maize.
        crop = "maize";
        if (farmer.has("crop"))
            crop = farmer.get("crop").getAsString();

        row1 = (RelativeLayout) findViewById(R.id.row1);
        row1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // planting is filled by reload during onResume. A null or empty array means the
                // farmer had no usable planting entries, so an unknown message is shown instead of
                // opening the calendar.
                if ((DataModel.getInstance().planting == null)
                        || (DataModel.getInstance().planting.size() == 0)) {
                    showError(getString(R.string.unknown));
                } else {
                    Intent intent = new Intent(AdvisoryActivity.this,
                            CalenderActivity.class);
                    intent.putExtra("appid", appid);
                    intent.putExtra("position", position);
                    intent.putExtra("crop", crop);

                    startActivity(intent);
                }
            }
        });
        row2 = (RelativeLayout) findViewById(R.id.row2);
        row2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if ((DataModel.getInstance().weed == null)
                        || (DataModel.getInstance().weed.size() == 0)) {
                    showError(getString(R.string.unknown));
                } else {
                    Intent intent = new Intent(AdvisoryActivity.this,
                            WeekActivity.class);
                    // mode 1 marks weed advice, and row3 passes 2 for disease. These are the same
                    // codes AdvisoryExplainActivity switches on.
                    intent.putExtra("mode", 1);
                    intent.putExtra("appid", appid);
                    intent.putExtra("position", position);
                    intent.putExtra("crop", crop);

                    startActivity(intent);
                }
            }
        });
        row3 = (RelativeLayout) findViewById(R.id.row3);
        row3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if ((DataModel.getInstance().disease == null)
                        || (DataModel.getInstance().disease.size() == 0)) {
                    showError(getString(R.string.unknown));
                } else {
                    Intent intent = new Intent(AdvisoryActivity.this,
                            WeekActivity.class);
                    intent.putExtra("mode", 2);
                    intent.putExtra("appid", appid);
                    intent.putExtra("position", position);
                    intent.putExtra("crop", crop);

                    startActivity(intent);
                }
            }
        });

        textRow1 = (TextView) findViewById(R.id.textRow1);
        textRow2 = (TextView) findViewById(R.id.textRow12);
        textRow3 = (TextView) findViewById(R.id.textRow13);
        fixTextView(textRow1);
        fixTextView(textRow2);
        fixTextView(textRow3);
        fixTextView((TextView) findViewById(R.id.titleTextView1));
        fixTextView((TextView) findViewById(R.id.titleTextView12));
        fixTextView((TextView) findViewById(R.id.titleTextView13));

        farmerTextView = (TextView) findViewById(R.id.farmerTextView);
        farmerTextView.setText(farmer.get("name").getAsString());
        fixTextView(farmerTextView);
        // When an address is present, the name alone is replaced by the name and the address on
        // two lines.
        if (farmer.has("address"))
            farmerTextView.setText(farmer.get("name").getAsString() + "\n"
                    + farmer.get("address").getAsString());
        ImageView imageView = (ImageView) findViewById(R.id.plantingImageView);
        // Only wheat, matched without regard to case, changes the planting image. Any other crop
        // keeps the layout's default picture.
        if (farmer.has("crop")) {
            String s = farmer.get("crop").getAsString();
            if (s.equalsIgnoreCase("wheat"))
                imageView.setImageResource(R.drawable.planting_wheat);
        }

        smileyRow1 = (ImageView) findViewById(R.id.imageView11);
        // All three icons start as the no image until reload sets them on resume.
        smileyRow1.setImageResource(R.drawable.no);
        smileyRow2 = (ImageView) findViewById(R.id.imageView112);
        smileyRow2.setImageResource(R.drawable.no);
        smileyRow3 = (ImageView) findViewById(R.id.imageView113);
        smileyRow3.setImageResource(R.drawable.no);
        Button btn = (Button) findViewById(R.id.menu_weather_observations_btn);

        // The observation, rain and info buttons are hidden, but their click listeners are still
        // attached. Making a button visible is enough to enable it.
        btn.setVisibility(View.GONE);
        fixButton(btn);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                Intent intent = new Intent(AdvisoryActivity.this, FarmerObservationActivity.class);
                intent.putExtra("appid", appid);
                // Request code 0. onActivityResult ignores request codes and reacts only to the
                // result code.
                startActivityForResult(intent, 0);
            }
        });

        btn = (Button) findViewById(R.id.menu_weather_rain_observations_btn);
        btn.setVisibility(View.GONE);
        fixButton(btn);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(AdvisoryActivity.this, FarmerRainObservationActivity.class);
                intent.putExtra("appid", appid);
                startActivityForResult(intent, 0);
            }
        });
        btn.setVisibility(View.GONE);

        btn = (Button) findViewById(R.id.menu_info_btn);
        btn.setVisibility(View.GONE);
        fixButton(btn);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                Intent intent = new Intent(AdvisoryActivity.this, FarmingGuideActivity.class);
                startActivity(intent);
            }
        });

        if (farmer.has("hasGauge")) {
            String s = farmer.get("hasGauge").getAsString();
            if (s.equalsIgnoreCase("1"))
                ;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            // Falls back to parsing the stored farmers when none are cached. Any exception here is
            // only logged, and reload then works with whatever is in memory.
            if (DataModel.getInstance().farmers == null)
                DataModel.getInstance().farmers = new JsonParser().parse(
                        DataModel.getData(this, Constants.FARMERS)).getAsJsonArray();
        } catch (Exception e) {

            Log.e("", e.getLocalizedMessage());
        }
        // Clearing these arrays before reload means the row click checks see empty data if reload
        // stops before its assignments. planting is not reset here; it is replaced only once
        // reload reaches its assignment.
        DataModel.getInstance().weed = new JsonArray();
        DataModel.getInstance().advisories = new JsonArray();
        DataModel.getInstance().disease = new JsonArray();
        reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned result string is shown as a message. A child that ends with RESULT_CANCELED
        // also closes this screen, and that includes leaving a child with the back button when it
        // set no result.
        if ((resultCode == Activity.RESULT_OK) && (data.hasExtra("result"))) {
            showMsg(data.getStringExtra("result"));
        }
        if ((resultCode == Activity.RESULT_CANCELED)) {
            finish();
        }

    }

    /**
     * Renders rows of JSON arrays in the platform two-line layout, with element 0 in the top line
     * and element 1 in the lower line. The superclass is given an empty list, so getCount and
     * getView are overridden to read list directly.
     */
    public class AdviseListAdapter extends ArrayAdapter {

        ArrayList<JsonArray> list;
        private LayoutInflater inflater;
        private int resource;
        private Context context;

        public AdviseListAdapter(Context context, int textViewResourceId,
                                 ArrayList<JsonArray> objects) {
            super(context, textViewResourceId, new ArrayList());
            list = objects;
            resource = textViewResourceId;
            inflater = LayoutInflater.from(context);
            this.context = context;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            JsonArray a = list.get(position);
            // A recycled view is reused; inflation happens only when the list offers none.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(android.R.layout.simple_list_item_2,
                        null);
            }

            TextView t1 = (TextView) convertView
                    .findViewById(android.R.id.text1);
            TextView t2 = (TextView) convertView
                    .findViewById(android.R.id.text2);
            // If an entry has fewer than two elements or a value that is not a string, the error
            // is only logged, and the row keeps whatever text the recycled view held.
            try {
                t1.setText(a.get(0).getAsString());
                t2.setText(a.get(1).getAsString());
            } catch (Exception e) {

                Log.e("Deliver", e.getMessage());
            }
            return convertView;
        }

        @Override
        public int getCount() {

            return list.size();
        }

    }

    public void reload() {
        // appid and farmer are read again on each call, so changes to the cached farmer show up on
        // every resume.
        appid = getIntent().getStringExtra("appid");
        farmer = DataModel.getInstance().getFarmerByAppID(appid);

        JsonArray planting = new JsonArray();
        JsonArray weed = new JsonArray();
        JsonArray disease = new JsonArray();

        // The outer try means a missing farmer or a malformed entry stops the update and leaves
        // later rows as they were. The inner tries keep a field that is not an array as an empty
        // array, so one bad field does not discard the other two.
        try {
            if (farmer.has("planting")) {
                try {
                    planting = farmer.getAsJsonArray("planting");
                } catch (Exception e) {
                }
            }
            if (farmer.has("weed")) {
                try {
                    weed = farmer.getAsJsonArray("weed");
                } catch (Exception e) {

                }

            }
            if (farmer.has("disease")) {
                try {
                    disease = farmer.getAsJsonArray("disease");
                } catch (Exception e) {
                }
            }

            // Storing each array in DataModel is what lets the row click handlers and the detail
            // screens see this farmer's data.
            DataModel.getInstance().planting = planting;
            if (planting.size() > 0) {
                // Only the first entry decides the row. Element 1 of that entry is a status code:
                // 0 means no, 1 means yes, and anything else means unknown. For example, a first
                // entry whose element 1 is 1 shows the start planting text with the yes icon.
                JsonArray plant = planting.get(0).getAsJsonArray();

                switch (plant.get(1).getAsInt()) {
                    case 0:
                        textRow1.setText(getString(R.string.inssufficient_rain_to_start_planting));
                        smileyRow1.setImageResource(R.drawable.no);
                        break;
                    case 1:
                        textRow1.setText(getString(R.string.start_planting));
                        smileyRow1.setImageResource(R.drawable.yes);
                        break;
                    default:
                        textRow1.setText(getString(R.string.unknown));
                        smileyRow1.setImageResource(R.drawable.unknown);
                        break;
                }
            } else {
                textRow1.setText(getString(R.string.unknown));
                smileyRow1.setImageResource(R.drawable.unknown);
            }

            DataModel.getInstance().weed = weed;
            if (weed.size() > 0) {
                // Same rule as planting. Status 0 advises against spraying weeds, 1 advises
                // spraying, and any other value shows unknown.
                JsonArray weeds = weed.get(0).getAsJsonArray();
                switch (weeds.get(1).getAsInt()) {
                    case 0:
                        textRow2.setText(getString(R.string.no_spraying_weeds));
                        smileyRow2.setImageResource(R.drawable.no);
                        break;
                    case 1:
                        textRow2.setText(getString(R.string.yes_spraying_weeds));
                        smileyRow2.setImageResource(R.drawable.yes);
                        break;
                    default:
                        textRow2.setText(getString(R.string.unknown));
                        smileyRow2.setImageResource(R.drawable.unknown);
                        break;
                }
            } else {
                textRow2.setText(getString(R.string.unknown));
                smileyRow2.setImageResource(R.drawable.unknown);
            }

            DataModel.getInstance().disease = disease;
            if (disease.size() > 0) {
                // Same rule again for disease spraying. 0 means no, 1 means yes, and anything else
                // means unknown.
                JsonArray diseases = disease.get(0).getAsJsonArray();
                switch (diseases.get(1).getAsInt()) {
                    case 0:
                        textRow3.setText(getString(R.string.no_spraying_diseases));
                        smileyRow3.setImageResource(R.drawable.no);
                        break;
                    case 1:
                        textRow3.setText(getString(R.string.yes_spraying_diseases));
                        smileyRow3.setImageResource(R.drawable.yes);
                        break;
                    default:
                        textRow3.setText(getString(R.string.unknown));
                        smileyRow3.setImageResource(R.drawable.unknown);
                        break;
                }
            } else {
                textRow3.setText(getString(R.string.unknown));
                smileyRow3.setImageResource(R.drawable.unknown);
            }

        } catch (Exception e) {

            Log.e("ERR", e.getLocalizedMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_farmer) {
            Intent intent = new Intent(AdvisoryActivity.this, FarmerActivity.class);
            intent.putExtra("appid", appid);
            // Request code 1. Cancelling the edit form also closes this screen through
            // onActivityResult.
            startActivityForResult(intent, 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
