/*
 * Exercises the home screen after a password sign-in: how farmers and the score load, the rule
 * that the shown score only rises, the help and logout menu actions, and the language spinner's
 * restart. Server data is changed through the app's own Retrofit client, so each step uses the
 * same endpoints the app calls.
 */
package org.norrevel.r4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.norrevel.r4a.retrofit.ApiService;
import org.norrevel.r4a.retrofit.AppApiService;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;
import org.robolectric.fakes.RoboMenuItem;

public class MainActivityTest extends AppHarness {

    /**
     * Posts a JSON body to any relative URL by reusing ApiService.login, which takes the URL as an
     * argument, and returns the reply body as text.
     */
    private String post(String url, JsonObject body) throws Exception {
        return AppApiService.getAppApiService(app).create(ApiService.class).login(url, body).execute().body().toString();
    }

    @Test
    public void homeShowsTheUserAndRefreshesFarmersAndARisingScore() throws Exception {
        signIn();
        // Clearing the cached farmers makes the screen fetch them, so the three checked below come
        // from that fetch.
        DataModel.getInstance().farmers = null;
        MainActivity main = start(MainActivity.class, null);
        assertTrue(main.menu_user_tv.getText().toString().contains("Lerato Field"));
        TextView score = main.scoreTextView;
        // The screen's update line is the signal waited on before the farmers and the score are
        // read.
        waitFor(() -> main.lastUpdateTextView.getText().toString().startsWith(app.getString(R.string.advisories_are_updated)));
        assertEquals(3, DataModel.getInstance().farmers.size());
        assertEquals("Your score: 7", score.getText().toString());

        JsonObject rain = new JsonObject();
        rain.addProperty("idtoken", DataModel.getData(app, Constants.TOKEN));
        rain.addProperty("appid", "101");
        rain.addProperty("rain", 4);
        // A rain observation for farmer 101 raises the user's score from 7 to 8 on the next
        // reload.
        post("rain/add", rain);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
        waitFor(() -> score.getText().toString().equals("Your score: 8"));

        // A lower score from the server leaves the shown one in place.
        JsonObject admin = new JsonObject();
        admin.addProperty("email", "admin@company.example");
        admin.addProperty("password", "YOUR_PASSWORD");
        // Signing in as a second account gives a token whose user has score 0 and no farmers, and
        // storing that token makes the next refresh read that account.
        String token = new com.google.gson.JsonParser().parse(post("authenticate", admin)).getAsJsonObject().get("token").getAsString();
        DataModel.putData(app, Constants.TOKEN, token);
        main.refresh(false);
        waitFor(() -> DataModel.getInstance().score == 0);
        // DataModel already holds 0, yet the label still reads 8 because a lower score is not
        // shown. The farmer list does follow the new account and is empty.
        assertEquals("Your score: 8", score.getText().toString());
        assertEquals(0, DataModel.getInstance().farmers.size());
    }

    @Test
    public void menuLogsOutAndOpensHelp() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        WebViewActivity page = start(WebViewActivity.class, help);
        assertEquals("Help", page.getTitle().toString());
        // WebViewActivity shows the help page with the title Help and loads a URL that ends with
        // the page name.
        assertEquals("http://www.maker-site.example/guide/Help", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // Logout removes each of the four stored session values, opens the login screen and
        // finishes home.
        for (String key : new String[]{Constants.TOKEN, Constants.USER, Constants.ORGANIZATION, Constants.FARMERS})
            assertNull(DataModel.getData(app, key));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void choosingALanguageSavesItAndRestartsInThatLocale() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, null);
        // Choosing position 4 stores "zu" under the preference "lang", getLangCode maps it back to
        // 4, and home restarts in that locale.
        main.appLanguageSpinner.setSelection(4);
        waitFor(() -> main.isFinishing());
        assertEquals("zu", PreferenceManager.getDefaultSharedPreferences(app).getString("lang", null));
        assertEquals(4, MainActivity.getLangCode(app));
        assertEquals("zu", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
