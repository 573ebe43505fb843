/*
 * Robolectric tests of the farmer list, the three-step add and edit flow, deletion and the
 * persistent job queue, all against the seeded test server after signIn. Screens are chained by
 * starting each next screen with the intent the previous one started. Server effects arrive
 * through queued jobs, so checks on the server wait with waitFor. Local effects in DataModel and
 * stored data are checked at once. Network loss is simulated through the shadow
 * ConnectivityManager, and the pre-21 scheduler path by changing SDK_INT.
 */
package org.norrevel.r4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.norrevel.r4a.jobs.AddFarmerJob;
import org.norrevel.r4a.jobs.DeleteFarmerJob;
import org.norrevel.r4a.jobs.TestJob;
import org.norrevel.r4a.jobs.MyGcmJobService;
import org.norrevel.r4a.jobs.MyJobService;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

public class FarmersTest extends AppHarness {

    /**
     * The worker's farmers as the server holds them now.
     */
    private JsonArray serverFarmers() {
        return server.user(WORKER).getAsJsonArray("farmers");
    }

    /**
     * Linear search by name. It returns null when the farmer is absent, which waitFor uses to
     * detect arrival.
     */
    private JsonObject serverFarmer(String name) {
        for (com.google.gson.JsonElement farmer : serverFarmers())
            if (farmer.getAsJsonObject().get("name").getAsString().equals(name))
                return farmer.getAsJsonObject();
        return null;
    }

    private static String name(ListView list, int position) {
        // Reads the farmer behind a list position from the activity's own list, so it reflects
        // sorting and filtering.
        return ((JsonObject) ((FarmersActivity) list.getContext()).farmerList.get(position)).get("name").getAsString();
    }

    /**
     * Sends a down and an up at the same point, which the map handles as a tap.
     */
    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Presses the positive button on the newest dialog, then idles the main looper so work posted
     * by its handler runs.
     */
    private static void clickYes() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listIsSortedFilteredAndOpensAFarmer() throws Exception {
        signIn();
        FarmersActivity farmers = start(FarmersActivity.class, null);
        ListView list = farmers.farmerslistView;
        // There are three seeded farmers, sorted by name; positions 0 and 2 are checked.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Anna van Wyk", name(list, 0));
        assertEquals("Thabo Nkosi", name(list, 2));
        // A row recycled for a farmer without an address shows none
        DataModel.getInstance().getFarmerByAppID("103").remove("address");
        // Row 0 is built first, then reused for position 1, whose address was removed. This checks
        // that a recycled view clears the old address.
        View row = list.getAdapter().getView(0, null, list);
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // An upper-case query still matches, so filtering ignores case.
        farmers.onQueryTextChange("NKOSI");
        assertEquals(1, farmers.farmerslistView.getAdapter().getCount());
        shadowOf(farmers.farmerslistView).performItemClick(0);
        Intent open = shadowOf(farmers).getNextStartedActivity();
        assertEquals(FarmerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("appid"));

        // An empty list shows the no-farmers snackbar on refresh.
        DataModel.getInstance().farmers = new JsonArray();
        farmers.refresh();
        assertEquals(app.getString(R.string.no_farmers_registered), snackbar(farmers));
    }

    @Test
    public void addingAFarmerChecksTheFormPlacesItOnTheMapAndRegistersIt() throws Exception {
        signIn();
        // A new farmer has no lat and lng extras, so this fix becomes the marker's start point.
        Location fix = new Location("gps");
        fix.setLatitude(-26.2);
        fix.setLongitude(28.04);
        DataModel.getInstance().lastLocation = fix;

        FarmerActivity form = start(FarmerActivity.class, null);
        form.findViewById(R.id.nextButton).performClick();
        assertEquals(app.getString(R.string.error_name), snackbar(form));
        form.name_editText.setText("Zanele Mthembu");
        // An address of spaces around one letter is refused, and so is a five-digit telephone
        // below.
        form.address_edittext.setText(" a ");
        form.findViewById(R.id.nextButton).performClick();
        assertEquals(app.getString(R.string.error_address), snackbar(form));
        form.address_edittext.setText("Stand 12, Vrede");
        form.telephone_edittext.setText("12345");
        form.findViewById(R.id.nextButton).performClick();
        assertEquals(app.getString(R.string.error_telephone), snackbar(form));
        form.telephone_edittext.setText("0761112233");
        form.findViewById(R.id.nextButton).performClick();
        assertTrue(form.isFinishing());

        FarmerMapActivity map = start(FarmerMapActivity.class, shadowOf(form).getNextStartedActivity());
        assertEquals(app.getString(R.string.farm_location), map.getTitle().toString());
        assertEquals(-26.2, map.markerName.getPosition().latitude, 1e-9);
        View mapView = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The assertion below expects this point three quarters across to be longitude 90.
        tap(mapView, mapView.getWidth() * 0.75f, mapView.getHeight() * 0.5f);
        assertEquals(90, map.markerName.getPosition().longitude, 1e-6);
        map.findViewById(R.id.nextButton).performClick();

        FarmerStep3Activity step3 = start(FarmerStep3Activity.class, shadowOf(map).getNextStartedActivity());
        step3.genderSpinner.setSelection(1);
        step3.cropSpinner.setSelection(1);
        step3.findViewById(R.id.registerButton).performClick();
        // The new farmer is stored locally at once, before the job reaches the server.
        assertTrue(DataModel.getData(app, Constants.FARMERS).contains("Zanele Mthembu"));
        assertEquals(4, DataModel.getInstance().farmers.size());

        // The add job posts in the background, so the server check waits.
        waitFor(() -> serverFarmer("Zanele Mthembu") != null);
        JsonObject added = serverFarmer("Zanele Mthembu");
        assertEquals("Female", added.get("gender").getAsString());
        assertEquals("Wheat", added.get("crop").getAsString());
        assertEquals(90, added.get("lng").getAsDouble(), 1e-6);
        assertEquals("0761112233", added.get("telephone").getAsString());
        // The server also updates the worker's score, which must be 8 after this add.
        assertEquals(8, server.user(WORKER).get("score").getAsInt());
    }

    @Test
    public void editingAFarmerKeepsItsPlaceAndSavesTheNewValues() throws Exception {
        signIn();
        FarmerActivity form = start(FarmerActivity.class, new Intent(app, FarmerActivity.class).putExtra("appid", "101"));
        assertEquals("Thabo Nkosi", form.name_editText.getText().toString());
        form.name_editText.setText("Thabo J. Nkosi");
        form.findViewById(R.id.nextButton).performClick();

        FarmerMapActivity map = start(FarmerMapActivity.class, shadowOf(form).getNextStartedActivity());
        // Editing passes the saved lat and lng, so the marker starts at the farmer's place.
        assertEquals(-28.23, map.markerName.getPosition().latitude, 1e-9);
        map.findViewById(R.id.nextButton).performClick();

        FarmerStep3Activity step3 = start(FarmerStep3Activity.class, shadowOf(map).getNextStartedActivity());
        assertEquals("isiZulu", step3.languageSpinner.getSelectedItem().toString());
        // In edit mode step 3 shows Save instead of Register.
        assertEquals(View.GONE, step3.findViewById(R.id.registerButton).getVisibility());
        step3.findViewById(R.id.saveButton).performClick();
        assertEquals("Thabo J. Nkosi", DataModel.getInstance().getFarmerByAppID("101").get("name").getAsString());
        waitFor(() -> serverFarmer("Thabo J. Nkosi") != null);
        assertEquals(-28.23, serverFarmer("Thabo J. Nkosi").get("lat").getAsDouble(), 1e-9);
        // The edit is sent with the farmer's planting list of three entries.
        assertEquals(3, serverFarmer("Thabo J. Nkosi").getAsJsonArray("planting").size());

        // The step 3 menu's save takes the same edit to the server on its own path.
        FarmerStep3Activity menu = start(FarmerStep3Activity.class, new Intent(step3.getIntent()).putExtra("name", "T. Nkosi"));
        // The menu handler is called directly, without inflating a menu.
        menu.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_save_farmer));
        waitFor(() -> serverFarmer("T. Nkosi") != null);
    }

    @Test
    public void deletingAfterYesRemovesTheFarmerHereAndOnTheServer() throws Exception {
        signIn();
        FarmerActivity form = start(FarmerActivity.class, new Intent(app, FarmerActivity.class).putExtra("appid", "102"));
        form.findViewById(R.id.deleteButton).performClick();
        // Deletion happens only after yes. The farmer leaves memory and stored data at once.
        clickYes();
        assertNull(DataModel.getInstance().getFarmerByAppID("102"));
        assertFalse(DataModel.getData(app, Constants.FARMERS).contains("Anna van Wyk"));

        Intent step3Intent = new Intent(app, FarmerStep3Activity.class).putExtra("appid", "103").putExtra("name", "Sipho Dlamini");
        FarmerStep3Activity step3 = start(FarmerStep3Activity.class, step3Intent);
        step3.findViewById(R.id.deleteButton).performClick();
        clickYes();
        // Deleting from step 3 closes that screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(step3).getResultCode());
        assertNull(DataModel.getInstance().getFarmerByAppID("103"));
        // After both deletes, only the farmer with appid 101 is left on the server.
        waitFor(() -> serverFarmers().size() == 1);
        assertEquals("101", serverFarmers().get(0).getAsJsonObject().get("appid").getAsString());
    }

    @Test
    public void queuedJobsWaitForTheNetworkAndRunWhenItReturns() throws Exception {
        signIn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the job stays queued because FarmerJob requires a network.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        R4AApplication.getInstance().getJobManager().addJobInBackground(new AddFarmerJob(newFarmer("Offline Farmer")));
        // The sleep gives the job time to run if it could, so the null below shows it waited.
        Thread.sleep(1500);
        assertNull(serverFarmer("Offline Farmer"));
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // From API 21 the queue hands the wait to JobScheduler with MyJobService.
        assertEquals(MyJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Calling onAvailable on each registered callback tells the queue the network is back.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(1));
        waitFor(() -> serverFarmer("Offline Farmer") != null);
    }

    @Test
    public void beforeApi21TheGcmServiceRunsTheQueue() throws Exception {
        signIn();
        // Stops the queue and clears the field, so the next getJobManager builds a new one.
        R4AApplication.getInstance().getJobManager().stop();
        ReflectionHelpers.setField(R4AApplication.getInstance(), "jobManager", null);
        // SDK_INT is lowered only around the build, then restored, so the rest of the test runs at
        // the normal level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            R4AApplication.getInstance().getJobManager();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        R4AApplication.getInstance().getJobManager().addJobInBackground(new AddFarmerJob(newFarmer("Gcm Farmer")));
        // Before API 21 the GCM scheduler starts MyGcmJobService; the test waits for that start.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(MyGcmJobService.class.getName(), task.getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Running the started service by hand makes the queue run the waiting job.
        Robolectric.buildService(MyGcmJobService.class, task).create().startCommand(0, 1);
        waitFor(() -> serverFarmer("Gcm Farmer") != null);
    }

    @Test
    public void aRefusedPostIsRunAgainUntilTheServerTakesIt() throws Exception {
        signIn();
        JsonObject clash = new com.google.gson.JsonParser().parse(newFarmer("Retry Farmer")).getAsJsonObject();
        // Reusing appid 101 makes the server refuse the add, so the job throws and is retried with
        // back-off.
        clash.addProperty("appid", "101");
        R4AApplication.getInstance().getJobManager().addJobInBackground(new AddFarmerJob(clash.toString()));
        Thread.sleep(500);
        assertNull(serverFarmer("Retry Farmer"));
        // Deleting farmer 101 removes the clash, so a later retry of the add succeeds.
        R4AApplication.getInstance().getJobManager().addJobInBackground(new DeleteFarmerJob(clash.toString()));
        waitFor(() -> serverFarmer("Retry Farmer") != null);
    }

    @Test
    public void testJobLogsInWithTheSavedAccountAndRetriesARefusal() throws Exception {
        // There is no signIn here: TestJob logs in by itself with the saved email and password.
        DataModel.putData(app, Constants.EMAIL, WORKER);
        DataModel.putData(app, Constants.PASSWORD, "wrong-password");
        R4AApplication.getInstance().getJobManager().addJobInBackground(new TestJob("login"));
        Thread.sleep(500);
        // The wrong password gives no token, and TestJob is retried.
        assertNull(DataModel.getData(app, Constants.TOKEN));
        // Correcting the saved password lets a later retry succeed and store the organization,
        // user and token.
        DataModel.putData(app, Constants.PASSWORD, "field-worker");
        waitFor(() -> DataModel.getData(app, Constants.ORGANIZATION) != null);
        assertTrue(DataModel.getData(app, Constants.USER).contains(WORKER));
        assertNotNull(DataModel.getData(app, Constants.TOKEN));
    }

    @Test
    public void menuSaveOnBothFormsSendsAndStoresTheEnteredFarmer() throws Exception {
        signIn();
        FarmerActivity edit = start(FarmerActivity.class, new Intent(app, FarmerActivity.class).putExtra("appid", "102"));
        edit.address_edittext.setText("New Road 1, Reitz");
        // Menu save on an existing farmer updates memory at once and posts an edit.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_farmer));
        assertEquals("New Road 1, Reitz", DataModel.getInstance().getFarmerByAppID("102").get("address").getAsString());
        waitFor(() -> serverFarmer("Anna van Wyk").get("address").getAsString().equals("New Road 1, Reitz"));

        // Clearing the in-memory list checks that save works from stored data.
        DataModel.getInstance().farmers = null;
        FarmerActivity add = start(FarmerActivity.class, null);
        add.name_editText.setText("Form Farmer");
        add.address_edittext.setText("Stand 3, Vrede");
        add.telephone_edittext.setText("0761112233");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_farmer));
        assertTrue(DataModel.getData(app, Constants.FARMERS).contains("Form Farmer"));
        waitFor(() -> serverFarmer("Form Farmer") != null);

        DataModel.getInstance().farmers = null;
        FarmerStep3Activity step3 = start(FarmerStep3Activity.class, new Intent(app, FarmerStep3Activity.class).putExtra("name", "Step Farmer"));
        // Without an appid, step 3 hides Delete.
        assertEquals(View.GONE, step3.findViewById(R.id.deleteButton).getVisibility());
        step3.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_farmer));
        assertTrue(DataModel.getData(app, Constants.FARMERS).contains("Step Farmer"));
        waitFor(() -> serverFarmer("Step Farmer") != null);
    }

    private String newFarmer(String name) {
        JsonObject farmer = new JsonObject();
        farmer.addProperty("idtoken", DataModel.getData(app, Constants.TOKEN));
        // The name's hash code gives each test name its own appid.
        farmer.addProperty("appid", name.hashCode());
        farmer.addProperty("name", name);
        return farmer.toString();
    }
}
