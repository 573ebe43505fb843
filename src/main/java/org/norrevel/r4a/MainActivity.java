/*
 * Home screen after login: it shows the user's name and score, opens the farmer, advisory and
 * observation screens, switches the app language and keeps the farmer list fresh. The language
 * choice lives in default SharedPreferences as a spinner position under "langcode" and a code
 * string under "lang". setLocale applies the stored code to the app's resources, and choosing a
 * new language saves both values and restarts this activity. Each onResume checks location
 * permissions, starts GPSTracker when both are granted, and calls refresh, which fetches
 * farmer/list with the stored token and updates DataModel's farmers and score plus the on-screen
 * score and update time. The options menu offers logout, reload and help.
 */
package org.norrevel.r4a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.norrevel.r4a.retrofit.ApiService;
import org.norrevel.r4a.retrofit.AppApiService;
import org.norrevel.r4a.service.GPSTracker;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    private FusedLocationProviderClient mFusedLocationClient;
    TextView menu_user_tv;
    TextView menu_version_textview;
    TextView scoreTextView;
    TextView lastUpdateTextView;
    AppCompatSpinner appLanguageSpinner;

    boolean init = true;
    /**
     * Highest score shown so far on this screen; starting at -1 lets the first refresh show any
     * score of zero or more, e.g. a first reply of 0 passes 0 > -1, is shown, and sets this to 0.
     */
    int lastscore = -1;
    /**
     * Location is asked for once per screen, so a refusal does not bring the dialog back on the
     * resume that follows it.
     */
    boolean locationAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        menu_user_tv = (TextView) findViewById(R.id.menu_user_tv);
        scoreTextView = (TextView) findViewById(R.id.scoreTextView);
        lastUpdateTextView = (TextView) findViewById(R.id.lastUpdateTextView);

        menu_user_tv.setText(DataModel.getUserName(this));

        fixTextView(menu_user_tv);
        fixTextView(scoreTextView);
        fixTextView(lastUpdateTextView);

        Button menu_farmers_btn = (Button) findViewById(R.id.menu_farmers_btn);
        fixButton(menu_farmers_btn);
        menu_farmers_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent farmers = new Intent(MainActivity.this, FarmersActivity.class);
                        startActivity(farmers);
                    }
                });

        Button advisories_btn = (Button) findViewById(R.id.menu_advisories_btn);
        fixButton(advisories_btn);
        advisories_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent advisories = new Intent(MainActivity.this, AdvisoriesActivity.class);
                        startActivity(advisories);
                    }
                });

        Button menu_weather_observations_btn = (Button) findViewById(R.id.menu_weather_observations_btn);
        fixButton(menu_weather_observations_btn);
        menu_weather_observations_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent observations = new Intent(MainActivity.this, FarmersObservationsActivity.class);
                        startActivity(observations);
                    }
                });

        Button menu_weather_rain_observations_btn = (Button) findViewById(R.id.menu_weather_rain_observations_btn);
        fixButton(menu_weather_rain_observations_btn);
        menu_weather_rain_observations_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent rainObservations = new Intent(MainActivity.this, FarmersRainObservationsActivity.class);
                        startActivity(rainObservations);
                    }
                });

        Answers.getInstance().logCustom(new CustomEvent("Menu"));

        // Writes "false" under forcelogin each time this screen is created.
        DataModel.putData(this, "forcelogin", "false");

        // Applied here so that the getString calls later in this method use the stored language.
        setLocale();

        init = true;

        TextView languageTV = (TextView) findViewById(R.id.languageTV);
        fixTextView(languageTV);

        appLanguageSpinner = (AppCompatSpinner) findViewById(R.id.appLanguageSpinner);

        // The spinner position doubles as the language index; with nothing saved it is 1, which
        // the listener below maps to "en", matching getLocale's default.
        DataModel.getInstance().currentLanguage = getLangCode(this);
        // Set before the listener is attached; any callback for this starting position returns
        // early below because it equals currentLanguage, so opening the screen does not restart
        // it.
        appLanguageSpinner.setSelection(DataModel.getInstance().currentLanguage);

        appLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Keeps the selected item's text white; the view can be null, hence the check.
                if (view != null)
                    ((TextView) view).setTextColor(Color.WHITE);


                if (position == DataModel.getInstance().currentLanguage) {
                    return;
                }

                DataModel.getInstance().currentLanguage = position;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor editor = prefs.edit();

                // The position is saved so that getLangCode selects the same item when the
                // restarted activity is created.
                editor.putInt("langcode", position);
                editor.apply();

                setLocale();

                // Maps each position to the code string setLang stores under "lang"; position 1,
                // for example, stores "en". A position above 10 saves langcode but calls no
                // setLang, so the activity is not restarted.
                switch (position) {
                    case 0:
                        setLang("afr");
                        break;
                    case 1:
                        setLang("en");
                        break;
                    case 2:
                        setLang("nde");
                        break; //ndebele
                    case 3:
                        setLang("xo");
                        break;
                    case 4:
                        setLang("zu");
                        break; //zulu
                    case 5:
                        setLang("nso");
                        break; //northern sotho
                    case 6:
                        setLang("sot");
                        break; //sotho
                    case 7:
                        setLang("swa");
                        break; //swahili
                    case 8:
                        setLang("sis");
                        break; //swati
                    case 9:
                        setLang("ven");
                        break; //venda
                    case 10:
                        setLang("xho");
                        break; //xhosa
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // getSelectedView can return null before the first layout; the listener above also sets
        // the white text.
        View selectedView = appLanguageSpinner.getSelectedView();
        if (selectedView != null) {
            ((TextView) selectedView).setTextColor(Color.WHITE);

        }

        fixTitle("AgriCloud");

        lastUpdateTextView.setText("-");
        // Shows the score DataModel already holds, such as the one from login, until refresh
        // replaces it.
        scoreTextView.setText(getString(R.string.your_score) + " " + DataModel.getInstance().score);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Logout writes null under each of the four session keys, then opens the login screen and
        // finishes this one so back does not return here.
        if (id == R.id.action_logout) {

            DataModel.putData(this, Constants.TOKEN, null);
            DataModel.putData(this, Constants.USER, null);
            DataModel.putData(this, Constants.ORGANIZATION, null);
            DataModel.putData(this, Constants.FARMERS, null);

            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        } else if (id == R.id.action_reload) {
            // Reload passes true, so the progress dialog and a no-connection error are shown.
            refresh(true);
            return true;
        } else if (id == R.id.action_help) {

            startActivity(new Intent(this, WebViewActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the language code under "lang" and applies it to the resources, then starts a new
     * MainActivity and finishes this one, so every view is built again with the new strings.
     */
    public void setLang(String lang) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("lang", lang);
        editor.apply();

        setLocale();

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the stored language so that it stays in force after a configuration change.
        setLocale();
    }

    /**
     * Updates the resources only when the stored locale differs from the current one under
     * Locale.equals; a current en_US, for example, counts as different from a stored "en" because
     * the country part differs.
     */
    private void setLocale() {
        Resources res = getResources();

        Configuration config = res.getConfiguration();

        Locale loc = getLocale(this);

        if (!config.locale.equals(loc)) {
            config.setLocale(loc);
            res.updateConfiguration(config, null);
        }
    }

    /**
     * Builds a language-only Locale from the "lang" preference, using "en" when none is saved.
     */
    public static Locale getLocale(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String lang = prefs.getString("lang", "en");

        return new Locale(lang);
    }

    /**
     * Returns the saved spinner position, or 1 when none is saved.
     */
    public static int getLangCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getInt("langcode", 1);
    }

    /**
     * Returns the app's versionName, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        String ver = "";
        try {
            ver = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return ver;
    }

    /**
     * The tracker service starts only when both fine and coarse location are granted. Otherwise
     * both are requested with code 123, once per screen. The permission dialog pauses this
     * activity, so the check runs again on the next resume and starts the tracker once granted.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                &&

                ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(MainActivity.this, GPSTracker.class);

            startService(intent);

        } else if (!locationAsked) {
            locationAsked = true;

            int MY_PERMISSIONS_REQUEST_LOCATION = 123;

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }

        // Runs on every resume, whatever the permission outcome, so returning from any screen
        // fetches the farmer list again.
        refresh(true);
    }

    /**
     * Fetches farmer/list for the stored token, which is both given to the token service and
     * appended as the idtoken query parameter. The wait flag controls whether the progress dialog
     * is shown and hidden on a reply and whether a network failure is reported; onResume and
     * reload both pass true.
     */
    public void refresh(boolean wait) {

        ApiService mApiService = AppApiService.getAppApiTokenService(getApplicationContext(), DataModel.getData(getApplicationContext(), Constants.TOKEN)).create(ApiService.class);

        if (wait)
            showProgressDialog("Getting data");

        mApiService.getFarmers("farmer/list?idtoken=" + DataModel.getData(this, Constants.TOKEN)).enqueue(new retrofit2.Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (wait)
                    hideProgressDialog();

                if (response.isSuccessful()) {

                    try {
                        Log.d("SUCCESS", "SUCCESS");

                        JsonObject jsonObject = response.body();

                        // Both the in-memory list and its stored JSON text are replaced here; if a
                        // later step throws, the catch resets only the in-memory list.
                        DataModel.getInstance().farmers = jsonObject.getAsJsonArray("farmers");

                        DataModel.putData(getApplicationContext(), Constants.FARMERS, DataModel.getInstance().farmers.toString());

                        // Time of this successful fetch, formatted with dots between hours,
                        // minutes and seconds.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                        lastUpdateTextView.setText(getString(R.string.advisories_are_updated) + ": " + formatter.format(new Date()));

                        DataModel.getInstance().score = response.body().get("score").getAsInt();


                        // The label changes only when the score rises above the highest shown so
                        // far; for example, 5 then 3 leaves 5 on screen, while DataModel holds 3.
                        if (DataModel.getInstance().score > lastscore) {
                            scoreTextView.setText(getString(R.string.your_score) + " " + DataModel.getInstance().score);
                            lastscore = DataModel.getInstance().score;
                        }
                    } catch (Exception e) {
                        // Any parse error, such as a missing farmers or score key, is shown and
                        // leaves an empty farmer list in memory.
                        Log.e("ERR", String.valueOf(e.getLocalizedMessage()));
                        showError(e.getLocalizedMessage());
                        DataModel.getInstance().farmers = new JsonArray();
                    }

                } else {
                    Log.d("ERROR", "Trouble");
                    // A non-success status empties the in-memory list without showing an error.
                    DataModel.getInstance().farmers = new JsonArray();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgressDialog();
                Log.d("ERROR", "Trouble");
                if (wait)
                    showError(getString(R.string.no_connection));
            }
        });

    }
}
