/*
 * Shared Robolectric setup for the app tests. Before each test it clears the DataModel singleton
 * and starts the test server on a free port from a seed file. It then stores that server's address
 * as the app's server setting, so every Retrofit call goes there. After each test it stops the
 * server and the job queue. Helpers start activities, read the snackbar, wait on the main looper
 * for async callbacks, and sign in through the real login form.
 */
package org.norrevel.r4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import standin.ServerStandIn;

/** Runs each test in Robolectric against a fresh server stand-in that the app's setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * The account the seed data holds farmers for; tests read its server record by this key.
     */
    static final String WORKER = "worker@farm.example";
    ServerStandIn server;
    Application app;

    @Before
    public void startServer() throws Exception {
        // Clears the singleton so farmers and locations from an earlier test do not carry over.
        ReflectionHelpers.setStaticField(DataModel.class, "mInstance", null);
        // Port 0 lets the server pick a free port, which port() reads back.
        server = ServerStandIn.start(0, "stubs/server/seed.json");
        app = RuntimeEnvironment.getApplication();
        // Set before any screen starts, since AppApiService reads this setting on every call.
        DataModel.putData(app, Constants.SERVER, "http://localhost:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // The job manager lives on the application, so it is stopped here to keep queued jobs from
        // running into the next test.
        R4AApplication.getInstance().getJobManager().stop();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits 15 seconds in all. It polls every 20 ms and idles the main looper so posted
        // Retrofit callbacks run.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Null when no snackbar has been shown.
        return text == null ? null : text.getText().toString().trim();
    }

    static <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through creation until it is visible, so the listeners set in
        // onCreate are in place.
        return controller.setup().get();
    }

    /** Logs in as the field worker through LoginActivity's own form. */
    void signIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.login_username.setText(WORKER);
        login.login_password.setText("field-worker");
        login.findViewById(R.id.login_button).performClick();
        // Login finishes only after the server answers, so waiting on isFinishing waits for that
        // request.
        waitFor(() -> login.isFinishing());
        assertNotNull(DataModel.getData(app, Constants.TOKEN));
        // A successful login stores the token and goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
