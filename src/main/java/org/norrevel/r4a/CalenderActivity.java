/*
 * Shows a farmer's planting dates on a Caldroid month calendar that opens at the current month and
 * is titled by crop. The farmer is looked up in DataModel by the "appid" extra, and each planting
 * entry's date is coloured by its flag. Today's date text is coloured last, and the fragment is
 * then placed in the calendar1 container.
 */
package org.norrevel.r4a;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.norrevel.r4a.utils.DataModel;

public class CalenderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calender);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Maize is the default title; only a crop extra equal to "wheat", ignoring case, switches
        // it.
        setTitle(R.string.maize);
        String crop = getIntent().getStringExtra("crop");
        if (crop.equalsIgnoreCase("wheat"))
            setTitle(R.string.wheat);

        CaldroidFragment caldroidFragment = new CaldroidFragment();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March (2) is passed as 3.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));

        caldroidFragment.setArguments(args);
        try {

            Drawable green = new ColorDrawable(getResources().getColor(R.color.r4agreen));
            Drawable red = new ColorDrawable(getResources().getColor(R.color.r4ared));
            DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            String appid = getIntent().getStringExtra("appid");


            // Any failure from here on ends the loop early: entries handled before it keep their
            // colours, and the calendar is still shown.
            JsonObject jsonObject = DataModel.getInstance().getFarmerByAppID(appid);
            TextView farmerTextView = (TextView) findViewById(R.id.farmerTextView);
            farmerTextView.setText(jsonObject.get("name").getAsString());
            fixTextView(farmerTextView);


            // Each planting entry is [date, flag]; flag 0 and 1 get different backgrounds
            JsonArray jsonArray = jsonObject.getAsJsonArray("planting");
            for (int i = 0; i < jsonArray.size(); i++){

                JsonArray date = jsonArray.get(i).getAsJsonArray();
                // The first element must match yyyy-MM-dd and is parsed in the device's default
                // time zone.
                Date dt = dateformat.parse(date.get(0).getAsString());
                int flag = date.get(1).getAsInt();
if (flag == 0) {
    // Flag 0 gets the red background with white text, flag 1 gets green only, and any other flag
    // leaves the date unmarked.
    caldroidFragment.setBackgroundDrawableForDate(red, dt);
    caldroidFragment.setTextColorForDate(R.color.caldroid_white, dt);
}

                if (flag == 1)
                caldroidFragment.setBackgroundDrawableForDate(green, dt);

            }


        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        // Set after the loop, so for a flag 0 entry on today this dark blue replaces the white
        // text colour.
        caldroidFragment.setTextColorForDate(R.color.r4adarkblue,  new Date());

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();
    }


    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up goes back through onBackPressed and consumes the event without calling
                // BaseActivity's handler.
                onBackPressed();
                return true;

            case R.id.menu_help:
                showMessage(getString(R.string.help_colours_plant));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return super.onCreateOptionsMenu(menu);

    }
}
