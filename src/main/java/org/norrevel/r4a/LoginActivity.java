/*
 * Signs a user in either with a Google account or with an email and password, and on success
 * stores the session through DataModel and opens MainActivity. The Google path starts at a tap on
 * the splash image and runs through the sign-in intent, onActivityResult and handleSignInResult.
 * It ends in handleAccount, which posts the account's ID token, name and email to "user/add". The
 * password path is doLogin, which posts the two fields to "authenticate". Both paths save the
 * token, user, score and farmer list with DataModel.putData, keep score and farmers in the
 * DataModel singleton, then finish this screen.
 */
package org.norrevel.r4a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.norrevel.r4a.retrofit.ApiService;
import org.norrevel.r4a.retrofit.AppApiService;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    EditText login_password;
    EditText login_username;

    GoogleSignInClient mGoogleSignInClient;

    /**
     * Request code given to startActivityForResult for the Google sign-in intent; onActivityResult
     * hands a result to handleSignInResult only when it carries this same value.
     */
    int RC_SIGN_IN = 888;

    Button termButton;
    /**
     * Terms toggle: the Google sign-in tap is refused until it is checked, while the password
     * login in doLogin does not look at it.
     */
    Switch termSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        View mImageView = findViewById(R.id.splashImageView);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // termSwitch is read at tap time; it is assigned further down in onCreate, before
                // any tap can arrive.
                if (!termSwitch.isChecked()) {
                    showError("Accept the terms and conditions");
                    return;
                }

                // The dialog stays up while the Google account screen is shown and is hidden first
                // thing in onActivityResult.
                showProgressDialog("Login ");

                // mGoogleSignInClient is built below from gso, so it exists by the time a tap runs
                // this; the result comes back to onActivityResult with RC_SIGN_IN.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        R4AApplication.getInstance().getJobManager();
        // Logs a custom analytics event named Login each time this screen is created.
        Answers.getInstance().logCustom(new CustomEvent("Login"));

        // Configure sign-in to request the user's ID token, ID, email address and basic profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestProfile()
                .requestId()
                .requestEmail()
                .build();

        // The ID token requested in gso is what handleAccount later sends to the server as
        // idtoken.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        termButton = (Button)findViewById(R.id.termButton);
        fixButton(termButton);
        termButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the terms page in whatever app handles ACTION_VIEW for the link,
                        // usually a browser.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.maker-site.example/app-terms-and-conditions/"));
                        startActivity(browserIntent);
                    }
                });

        termSwitch = (Switch)findViewById(R.id.termSwitch);

        login_username = (EditText) findViewById(R.id.login_username);
        fixEditText(login_username);
        login_password = (EditText) findViewById(R.id.login_password);
        fixEditText(login_password);
        Button loginButton = (Button) findViewById(R.id.login_button);
        fixButton(loginButton);
        loginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doLogin();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hidden for every result, whatever the request code, since the sign-in tap showed it
        // before leaving this screen.
        hideProgressDialog();


        if (requestCode == RC_SIGN_IN) {
            // The task from getSignedInAccountFromIntent is already complete, so
            // handleSignInResult can read its result at once without a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a sign-in failure as ApiException, which the catch below turns
            // into an error showing the status code and message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            handleAccount(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            showError("Could not login, try again: " + e.getStatusCode() + " " + e.getLocalizedMessage());
        }
    }

    /**
     * Returns quietly on a null account. Otherwise it sends the ID token, display name and email
     * to "user/add" and, on a successful reply, stores the session from the reply's user object
     * and opens MainActivity. A non-success HTTP status is shown as an invalid username/password
     * error, and a network failure as no connection.
     */
    public void handleAccount(GoogleSignInAccount account) {

        if (account == null)
            return;

        String personName = account.getDisplayName();
        String email = account.getEmail();
        String idToken = account.getIdToken();


        ApiService mUserService = AppApiService.getAppApiService(this).create(ApiService.class);

        JsonObject params = new JsonObject();

        try {
            params.addProperty("idtoken", idToken);
            params.addProperty("name", personName);
            params.addProperty("email", email);

        } catch (Exception e) {
            showError("Could not login, try again");
            return;
        }

        // Shown again here because onActivityResult already hid the dialog from the sign-in tap
        // before this request starts.
        showProgressDialog("Login ");

        mUserService.login("user/add", params).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    Log.d("SUCCESS", "SUCCESS");

                    // Only the nested user object is read; its score and idtoken fields become the
                    // stored score and session token.
                    JsonObject jsonObject = response.body().getAsJsonObject("user");

                    try {

                        // Gson's JsonObject.get returns null for a missing key, so a missing score
                        // or idtoken ends in an exception inside this try, which shows the
                        // no-connection message and leaves the user on this screen.
                        JsonElement scoreJsonElement = jsonObject.get("score");

                        DataModel.getInstance().score = scoreJsonElement.getAsInt();

                        // Score is stored as text, so a score of 42 is saved as "42".
                        DataModel.putData(LoginActivity.this, "score", "" + DataModel.getInstance().score);

                        JsonElement tokenJsonElement = jsonObject.get("idtoken");

                        String token = tokenJsonElement.getAsString();

                        DataModel.putData(LoginActivity.this, Constants.TOKEN, token);

                        // The password path stores the whole user JSON under USER, whereas this
                        // path stores only the Google display name.
                        DataModel.putData(LoginActivity.this, Constants.USER, account.getDisplayName());

                    } catch (Exception e) {
                        Log.e("ERROR", "Trouble");
                        showError(getString(R.string.no_connection));
                        return;
                    }

                    // This reply carries no farmer list, so an empty array is kept in memory and
                    // stored as "[]"; MainActivity's refresh fetches the real list on its first
                    // resume.
                    JsonArray farmers = new JsonArray();

                    DataModel.getInstance().farmers = farmers;
                    DataModel.putData(LoginActivity.this, Constants.FARMERS, DataModel.getInstance().farmers.toString());

                    Intent main = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(main);
                    // finish removes the login screen, so pressing back from MainActivity does not
                    // return to it.
                    finish();

                } else {
                    Log.d("ERROR", "Trouble");
                    showError(getString(R.string.invalid_username_password));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgressDialog();
                Log.d("ERROR", "Trouble");
                showError(getString(R.string.no_connection));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void doLogin() {

        // Both fields need at least three characters; a two-letter entry, for example, stops here
        // with the email error before any request is made.
        if (login_username.getText().length() < 3) {
            showError(getString(R.string.error_email));
            return;
        }

        if (login_password.getText().length() < 3) {
            showError(getString(R.string.error_password));
            return;
        }


        // Hides the soft keyboard from the focused view, if any, before the request starts.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        showProgressDialog("Login ");

        ApiService mUserService = AppApiService.getAppApiService(this).create(ApiService.class);

        JsonObject params = new JsonObject();
        params.addProperty("email", login_username.getText().toString());
        params.addProperty("password", login_password.getText().toString());

        // Sends the credentials as a JSON body to "authenticate" through the same login call the
        // Google path uses with "user/add".
        mUserService.login("authenticate", params).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgressDialog();

                if (response.isSuccessful()) {
                    Log.d("SUCCESS", "SUCCESS");

                    JsonObject jsonObject = response.body();

                    // Only the score read below is guarded; token, user, organization and farmers
                    // must all be present in a successful reply.
                    String token = jsonObject.get("token").getAsString();

                    JsonObject user = jsonObject.get("user").getAsJsonObject();

                    try {

                        // A missing or non-numeric score is only logged; login still goes on with
                        // whatever score DataModel already held.
                        JsonElement scoreJsonElement = user.get("score");

                        DataModel.getInstance().score = scoreJsonElement.getAsInt();

                        DataModel.putData(LoginActivity.this, "score", "" + DataModel.getInstance().score);

                    } catch (Exception e) {
                        Log.e("ERROR", "Trouble");
                    }

                    JsonObject organization = jsonObject.get("organization").getAsJsonObject();

                    JsonArray farmers = jsonObject.get("farmers").getAsJsonArray();

                    DataModel.getInstance().farmers = farmers;

                    DataModel.putData(LoginActivity.this, Constants.TOKEN, token);
                    // The whole user object is stored as JSON text under USER.
                    DataModel.putData(LoginActivity.this, Constants.USER, user.toString());
                    DataModel.putData(LoginActivity.this, Constants.ORGANIZATION, organization.toString());

                    // Farmers are kept both in memory and as stored JSON text, so the list is on
                    // hand before MainActivity's first refresh returns.
                    DataModel.putData(LoginActivity.this, Constants.FARMERS, farmers.toString());


                    Intent main = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(main);
                    finish();

                } else {
                    Log.d("ERROR", "Trouble");
                    showError(getString(R.string.invalid_username_password));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgressDialog();
                Log.d("ERROR", "Trouble");
                showError(getString(R.string.no_connection));
            }
        });

    }
}
