/*
 * Checks the two observation forms, weather and rain, each reached from its farmer list: what each
 * form refuses, what it posts to the server and the result it hands back. Posted observations are
 * read from the server's record of the worker account. The advisory screen's handling of the
 * weather form's result is checked last.
 */
package org.norrevel.r4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ObservationsTest extends AppHarness {

    /**
     * Reads the observations the server stored for the worker account, so each assertion sees what
     * was actually posted.
     */
    private JsonArray observations() {
        return server.user(WORKER).getAsJsonArray("observations");
    }

    /**
     * Opens a farmer list of the given type and taps the row at position 2. It checks that the
     * started intent targets type with appid "101", then starts that screen from the same intent
     * so the screen gets its extras.
     */
    private <T extends Activity> T openFromList(Class<? extends FarmersActivity> listType, Class<T> type) {
        FarmersActivity list = start(listType, null);
        shadowOf(list.farmerslistView).performItemClick(2);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("appid"));
        return start(type, open);
    }

    @Test
    public void weatherObservationPostsTheChosenTypesAndReturnsItsMessage() throws Exception {
        signIn();
        FarmerObservationActivity observe = openFromList(FarmersObservationsActivity.class, FarmerObservationActivity.class);
        GridView grid = observe.findViewById(R.id.weatherGrid);
        // The grid offers nine weather choices.
        assertEquals(9, grid.getAdapter().getCount());

        observe.findViewById(R.id.sendButton).performClick();
        // Sending with nothing chosen is refused locally with error_no_weather.
        assertEquals(app.getString(R.string.error_no_weather), snackbar(observe));

        shadowOf(grid).performItemClick(2);
        shadowOf(grid).performItemClick(0);
        // Each grid tap adds one entry to the chosen list, so taps at positions 2 and 0 give two
        // entries, which are sent as ["rain","sun"].
        assertEquals(2, ((ListView) observe.findViewById(R.id.weatherList)).getAdapter().getCount());
        observe.findViewById(R.id.sendButton).performClick();
        waitFor(() -> observe.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(observe).getResultCode());
        String message = shadowOf(observe).getResultIntent().getStringExtra("result");
        assertEquals(app.getString(R.string.observation_sent), message);

        assertEquals(1, observations().size());
        JsonObject sent = observations().get(0).getAsJsonObject();
        assertEquals("101", sent.get("appid").getAsString());
        assertEquals("[\"rain\",\"sun\"]", sent.get("weather").toString());

        // The advisory screen opens the weather form for a result and shows the returned result
        // text as its message.
        AdvisoryActivity advisory = start(AdvisoryActivity.class, new Intent(app, AdvisoryActivity.class).putExtra("appid", "101"));
        advisory.findViewById(R.id.menu_weather_observations_btn).performClick();
        Intent request = shadowOf(advisory).getNextStartedActivityForResult().intent;
        assertEquals(FarmerObservationActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(advisory).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", message));
        assertEquals(message, snackbar(advisory));
    }

    @Test
    public void rainObservationPostsTheAmountAndRefusesAnEmptyOne() throws Exception {
        signIn();
        FarmerRainObservationActivity rain = openFromList(FarmersRainObservationsActivity.class, FarmerRainObservationActivity.class);
        rain.findViewById(R.id.sendButton).performClick();
        assertEquals(app.getString(R.string.error_rain), snackbar(rain));
        // Waiting cannot prove that nothing was posted, so the pause gives any stray request time
        // to reach the server before checking that the count is still 0.
        Thread.sleep(300);
        assertEquals(0, observations().size());

        // The amount is posted as the number 12.5 with type "rain", and the form then closes with
        // RESULT_OK and a result extra.
        rain.rainEditText.setText("12.5");
        rain.findViewById(R.id.sendButton).performClick();
        waitFor(() -> rain.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rain).getResultCode());
        assertTrue(shadowOf(rain).getResultIntent().hasExtra("result"));
        assertEquals(12.5, observations().get(0).getAsJsonObject().get("rain").getAsDouble(), 1e-9);
        assertEquals("rain", observations().get(0).getAsJsonObject().get("type").getAsString());
    }
}
