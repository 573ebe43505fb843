/*
 * Checks that the launcher intent resolves to LoginActivity and that the app runs as
 * R4AApplication. It also checks that starting login shows its form and sends a Login analytics
 * hit.
 */
package org.norrevel.r4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;

public class AppStartTest extends AppHarness {

    @Test
    public void launcherOpensLoginUnderTheApplicationAndReportsTheScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        assertTrue(app instanceof R4AApplication);

        LoginActivity login = start(LoginActivity.class, launch);
        assertNotNull(login.findViewById(R.id.splashImageView));
        assertNotNull(login.login_username);
        assertNotNull(login.login_password);
        // The test tracker records hits; the first hit's action must be Login.
        assertEquals("Login", login.mTracker.getHits().get(0).get("action"));
    }
}
