package org.norrevel.r4a;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.norrevel.r4a.utils.DataModel;

/**
 * Shows one farmer's spraying advisories as events in a week view. The click and long-press
 * callbacks are registered but do nothing.
 */
public class WeekActivity extends BaseActivity implements WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener {

    /**
     * Filled once in onCreate and handed to the week view month by month.
     */
    List<WeekViewEvent> events =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_week);

        // Show the up button
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Advisories for farmers");

        WeekView mWeekView = (WeekView) findViewById(R.id.weekView);

        // Set an action when any event is clicked.
        mWeekView.setOnEventClickListener(this);

        // The week view has infinite scrolling horizontally. We have to provide the events of a
        // month every time the month changes on the week view.
        mWeekView.setMonthChangeListener(this);

        // Set long press listener for events.
        mWeekView.setEventLongPressListener(this);

        // Set long press listener for empty view
        mWeekView.setEmptyViewLongPressListener(this);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Mode 2 shows disease spraying, anything else weed spraying
            int showType = getIntent().getIntExtra("mode", 0);
            String appID = getIntent().getStringExtra("appid");

            // getFarmerByAppID returns null when no stored farmer matches the "appid" extra; there
            // is then nothing to show, so the screen closes.
            JsonObject farmer = DataModel.getInstance().getFarmerByAppID(appID);
            if (farmer == null) {
                finish();
                return;
            }

            TextView farmerTextView = (TextView) findViewById(R.id.farmerTextView);
            farmerTextView.setText(farmer.get("name").getAsString());
            fixTextView(farmerTextView);

            // Any exception ends the loop, but events added before it stay in the list.
            try {
                // Each advisory is an array: [0] is a "yyyy-MM-dd HH:mm:ss" time and [1] is a
                // result code. Code 0 draws a red "X", 1 draws a green check, and other codes add
                // nothing.
                JsonArray adv = farmer.getAsJsonArray("weed");
                setTitle(getString(R.string.weed_spraying));
                if (showType == 2) {
                    adv = farmer.getAsJsonArray("disease");
                    setTitle(getString(R.string.disease_spraying));
                }

                for (int i = 0; i < adv.size(); i++) {
                    JsonArray item = adv.get(i).getAsJsonArray();
                    Date date = sdf.parse(item.get(0).getAsString());
                    Calendar startDay = Calendar.getInstance();
                    startDay.setTime(date);
                    Calendar endDay = Calendar.getInstance();
                    endDay.setTime(date);
                    // Each event lasts six hours from the advisory time, for example 08:00 to
                    // 14:00.
                    endDay.add(Calendar.HOUR_OF_DAY, 6);

                    int result = item.get(1).getAsInt();

                    WeekViewEvent ev;
                    if (result == 0) {
                        // The loop index serves as the event id.
                        ev = new WeekViewEvent(i, "X",startDay , endDay);
                        if (showType == 2) {
                            ev.setName("X");
                        }
                        ev.setColor(getResources().getColor(R.color.r4ared));
                        events.add(ev);
                    }

                    if (result == 1) {
                        ev = new WeekViewEvent(i, "\u2713",startDay,endDay);
                        if (showType == 2) {
                            ev.setName("\u2713");
                        }
                        ev.setColor(getResources().getColor(R.color.r4agreen));
                        events.add(ev);
                    }
                }
            }
            catch (Exception e){e.getLocalizedMessage();}
        }


    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        // The week view asks again for each month it shows, so it gets that month's events every
        // time. newMonth counts from 1.
        List<WeekViewEvent> monthEvents = new ArrayList<>();
        for (WeekViewEvent event : events) {
            if (event.getStartTime().get(Calendar.YEAR) == newYear && event.getStartTime().get(Calendar.MONTH) + 1 == newMonth)
                monthEvents.add(event);
        }
        return monthEvents;
    }


    protected String getEventTitle(Calendar time) {
        // MONTH is zero-based, so 1 is added. For example, 09:05 on 14 March gives "Event of 09:05
        // 3/14".
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH)+1, time.get(Calendar.DAY_OF_MONTH));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId() ){

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_help:
                showMessage(getString(R.string.help_colours_spray));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the help entry that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_help, menu);

        return super.onCreateOptionsMenu(menu);
    }
}
