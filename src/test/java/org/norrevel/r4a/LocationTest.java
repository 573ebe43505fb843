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

public class LocationTest extends AppHarness {

    private static Location fix(float accuracy) {
        Location location = new Location("fused");
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void homeAsksForLocationThenStartsTheTracker() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, null);
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(null, shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start(MainActivity.class, null);
        assertEquals(GPSTracker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void trackerKeepsAccurateFixesAndAPoorOneOnlyWhileNoneIsKnown() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPSTracker tracker = Robolectric.setupService(GPSTracker.class);
        Location poor = fix(800);
        tracker.handleLocation(poor);
        assertSame(poor, DataModel.getInstance().lastLocation);
        Location good = fix(50);
        tracker.handleLocation(good);
        assertSame(good, DataModel.getInstance().lastLocation);
        tracker.handleLocation(fix(600));
        assertSame(good, DataModel.getInstance().lastLocation);
        Location better = fix(499);
        tracker.handleLocation(better);
        assertSame(better, DataModel.getInstance().lastLocation);
    }
}
