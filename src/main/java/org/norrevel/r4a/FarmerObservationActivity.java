/*
 * Records a weather observation for one farmer and posts it. The static send is shared with the
 * rain screen. onCreate shows the farmer's name from DataModel and binds a list and a grid. Each
 * grid tap appends the tapped int[] to weatherList and refreshes the list. Send turns each entry's
 * first int into its resource entry name and posts the names. send adds the token and appid to the
 * body and shows a progress dialog. On a successful response it returns RESULT_OK with a message
 * to the caller and closes the screen.
 */
package org.norrevel.r4a;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.norrevel.r4a.retrofit.ApiService;
import org.norrevel.r4a.retrofit.AppApiService;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;
import org.norrevel.r4a.utils.WeatherListAdapter;
import org.norrevel.r4a.utils.WeatherTypeGridAdapter;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Weather observation for the farmer in the "appid" extra. Each tap on the grid adds that
 * weather type to the list; Send posts the list and returns RESULT_OK with a "result" message.
 */
public class FarmerObservationActivity extends BaseActivity {

    /**
     * From the "appid" extra. It is used both for the name lookup and in the posted body.
     */
    String appid;
    /**
     * Each entry is an item of the grid adapter. Only index 0, a resource id, is read when
     * sending.
     */
    ArrayList<int[]> weatherList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_observation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_weather_observations));

        appid = getIntent().getStringExtra("appid");
        TextView farmerTextView = (TextView) findViewById(R.id.farmerTextView);
        // The appid must match a farmer in DataModel. The name is read straight from that farmer's
        // JSON.
        farmerTextView.setText(DataModel.getInstance().getFarmerByAppID(appid).get("name").getAsString());
        fixTextView(farmerTextView);

        final WeatherListAdapter listAdapter = new WeatherListAdapter(this, android.R.layout.simple_list_item_1, weatherList);
        ((ListView) findViewById(R.id.weatherList)).setAdapter(listAdapter);

        final WeatherTypeGridAdapter gridAdapter = new WeatherTypeGridAdapter(this);
        GridView grid = (GridView) findViewById(R.id.weatherGrid);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Duplicates are allowed: tapping the same type twice adds it twice, and it is
                // sent twice.
                weatherList.add(gridAdapter.items.get(position));
                listAdapter.notifyDataSetChanged();
            }
        });

        Button send = (Button) findViewById(R.id.sendButton);
        fixButton(send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list is refused before anything is posted, so the server never gets an
                // empty weather array.
                if (weatherList.isEmpty()) {
                    showError(getString(R.string.error_no_weather));
                    return;
                }
                // Each weather type is sent by its string's name, e.g. "rain", whatever the language.
                JsonArray weather = new JsonArray();
                for (int[] item : weatherList)
                    weather.add(getResources().getResourceEntryName(item[0]));
                JsonObject params = new JsonObject();
                params.add("weather", weather);
                // The path is relative to the server base URL chosen in AppApiService.
                send(FarmerObservationActivity.this, "observation/add", appid, params);
            }
        });
    }

    /**
     * Posts the observation with the token and the farmer's appid. On success the screen returns
     * RESULT_OK with a "result" message and closes; otherwise it shows the no-connection error and
     * stays.
     */
    static void send(final BaseActivity activity, String url, String appid, JsonObject params) {
        // Every caller's body gets the stored token and the appid added here, so callers pass only
        // their own fields.
        params.addProperty("idtoken", DataModel.getData(activity, Constants.TOKEN));
        params.addProperty("appid", appid);
        // The dialog is hidden in both callbacks, so it goes away whatever the outcome.
        activity.showProgressDialog("Sending");
        // A new Retrofit is built on each call, so a changed server setting takes effect on the
        // next send.
        ApiService service = AppApiService.getAppApiService(activity).create(ApiService.class);
        // enqueue runs the request in the background. The callbacks come back through the
        // main-thread executor from AppApiService, so they may touch the activity.
        service.addFarmer(url, params).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                activity.hideProgressDialog();
                // Any 2xx status counts as sent; the response body is not read.
                if (response.isSuccessful()) {
                    Intent result = new Intent();
                    result.putExtra("result", activity.getString(R.string.observation_sent));
                    activity.setResult(RESULT_OK, result);
                    activity.finish();
                } else {
                    Log.d("ERROR", "Trouble");
                    // A non-2xx answer gets the same message as a network failure. The screen
                    // stays open so the user can send again.
                    activity.showError(activity.getString(R.string.no_connection));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                activity.hideProgressDialog();
                Log.d("ERROR", "Trouble");
                activity.showError(activity.getString(R.string.no_connection));
            }
        });
    }
}
