/*
 * Checks the login screen against the test server: a password login and what it stores, the local
 * checks that refuse too-short input before any request, a refused password, and Google sign-in,
 * which first needs the terms switch and then creates the account on the server. Stored values are
 * read back through DataModel.getData, and asynchronous replies are awaited with waitFor.
 */
package org.norrevel.r4a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends AppHarness {

    @Test
    public void passwordLoginStoresTheSessionAndOpensHome() throws Exception {
        signIn();
        // After a password login the stored user is a JSON object with a name and the farmers are
        // a JSON array of three. The score is stored under the plain key "score".
        assertEquals("Lerato Field", new JsonParser().parse(DataModel.getData(app, Constants.USER)).getAsJsonObject().get("name").getAsString());
        assertTrue(DataModel.getData(app, Constants.ORGANIZATION).contains("Free State Growers"));
        assertEquals(3, new JsonParser().parse(DataModel.getData(app, Constants.FARMERS)).getAsJsonArray().size());
        assertEquals("7", DataModel.getData(app, "score"));
    }

    @Test
    public void wrongPasswordIsRefusedAndShortFieldsAreNotSent() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.login_username.setText("ab");
        login.login_password.setText("whatever");
        login.findViewById(R.id.login_button).performClick();
        // There is no waitFor here because the message is shown on the click itself, so the
        // two-character username is refused before anything is sent; the password "no" is refused
        // the same way.
        assertEquals(app.getString(R.string.error_email), snackbar(login));

        login.login_username.setText(WORKER);
        login.login_password.setText("no");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(app.getString(R.string.error_password), snackbar(login));

        login.login_password.setText("wrong-password");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password goes to the server, so its message arrives asynchronously. Afterwards
        // no token is stored and the login screen stays open.
        waitFor(() -> app.getString(R.string.invalid_username_password).equals(snackbar(login)));
        assertNull(DataModel.getData(app, Constants.TOKEN));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void googleSignInNeedsTheTermsThenSignsUpThroughUserAdd() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        ShadowActivity shadow = shadowOf(login);
        // With the terms switch off, tapping the sign-in image only shows a message and starts
        // nothing.
        login.findViewById(R.id.splashImageView).performClick();
        assertEquals("Accept the terms and conditions", snackbar(login));
        assertNull(shadow.getNextStartedActivity());

        login.findViewById(R.id.termButton).performClick();
        Intent terms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().contains("terms-and-conditions"));

        login.termSwitch.setChecked(true);
        login.findViewById(R.id.splashImageView).performClick();
        assertEquals(login.RC_SIGN_IN, shadow.getNextStartedActivityForResult().requestCode);

        // A failed Google reply carries only a status, and its code 12501 is expected in the
        // message shown.
        Intent failed = new Intent().putExtra("googleSignInStatus", new Status(12501));
        login.onActivityResult(login.RC_SIGN_IN, Activity.RESULT_CANCELED, failed);
        assertTrue(snackbar(login).startsWith("Could not login, try again: 12501"));

        // The account is built from JSON through the library's zaa factory, so onActivityResult
        // can be fed a successful reply without running the Google flow.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-1\",\"tokenId\":\"google-id-token\","
                + "\"email\":\"new@farm.example\",\"displayName\":\"Nomsa New\",\"expirationTime\":\"9999999999\","
                + "\"obfuscatedIdentifier\":\"g-1\",\"grantedScopes\":[]}");
        Intent reply = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        login.onActivityResult(login.RC_SIGN_IN, Activity.RESULT_OK, reply);
        waitFor(() -> login.isFinishing());

        // Unlike on the password path, the user is stored as the plain display name, with score
        // "0" and an empty farmer array, and the server now holds the new account with score 0.
        assertEquals("Nomsa New", DataModel.getData(app, Constants.USER));
        assertEquals("0", DataModel.getData(app, "score"));
        assertEquals("[]", DataModel.getData(app, Constants.FARMERS));
        assertEquals(0, server.user("new@farm.example").get("score").getAsInt());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
