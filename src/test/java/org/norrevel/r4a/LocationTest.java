/*
 * Drives the location flow in Robolectric: the home screen's permission request and the start of
 * GPSTracker once the permission is granted, then the tracker's choice of which fix to keep in the
 * shared DataModel, judged by accuracy.
 */
package org.norrevel.r4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;

import org.junit.Test;
import org.norrevel.r4a.service.GPSTracker;
import org.norrevel.r4a.utils.DataModel;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class LocationTest extends AppHarness {

    /**
     * Builds a fix whose only set value is its accuracy in metres, the one value the tracker test
     * below varies.
     */
    private static Location fix(float accuracy) {
        Location location = new Location("fused");
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void homeAsksForLocationThenStartsTheTracker() throws Exception {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity is expected to ask with request code 123; the request object is kept so
        // that a later check can compare it by identity.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        // Closing the refused dialog resumes the screen, which does not ask again
        controller.pause().resume();
        // The same object means the resume made no new permission request, and without a grant no
        // service was started.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
        assertEquals(null, shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A home screen started after the grant is what starts GPSTracker.
        start(MainActivity.class, null);
        assertEquals(GPSTracker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void trackerKeepsAccurateFixesAndAPoorOneOnlyWhileNoneIsKnown() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPSTracker tracker = Robolectric.setupService(GPSTracker.class);
        Location poor = fix(800);
        // The 800 m fix is kept only because no fix is known yet, so the test relies on DataModel
        // holding no location when it begins.
        tracker.handleLocation(poor);
        assertSame(poor, DataModel.getInstance().lastLocation);
        Location good = fix(50);
        tracker.handleLocation(good);
        assertSame(good, DataModel.getInstance().lastLocation);
        // Once the 50 m fix is known, a 600 m fix is dropped while a 499 m fix replaces it, so the
        // accuracy cut lies between 499 and 600 m rather than at the current fix.
        tracker.handleLocation(fix(600));
        assertSame(good, DataModel.getInstance().lastLocation);
        Location better = fix(499);
        tracker.handleLocation(better);
        assertSame(better, DataModel.getInstance().lastLocation);
    }
}
