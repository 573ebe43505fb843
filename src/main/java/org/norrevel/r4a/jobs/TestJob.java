package org.norrevel.r4a.jobs;

import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonObject;

import org.norrevel.r4a.retrofit.ApiService;
import org.norrevel.r4a.retrofit.AppApiService;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Logs in with the account in the settings (Constants.EMAIL, Constants.PASSWORD) and stores the
 * returned token, user and organization in the SETTINGS shared preferences.
 */
public class TestJob extends Job {

    public static final int PRIORITY = 1;
    private String text;

    public TestJob(String text) {
        // requireNetwork holds the job until a connection is available. persist keeps it queued
        // across app restarts.
        super(new Params(PRIORITY).requireNetwork().persist());
    }

    @Override
    public void onAdded() {
        //Job has been saved to disk.
    }

    @Override
    public void onRun() throws Throwable {
        ApiService service = AppApiService.getAppApiService(this.getApplicationContext()).create(ApiService.class);
        JsonObject json = new JsonObject();
        // The account is read from the settings, so no credentials ship with the app.
        json.addProperty("email", DataModel.getData(getApplicationContext(), Constants.EMAIL));
        json.addProperty("password", DataModel.getData(getApplicationContext(), Constants.PASSWORD));
        Call<JsonObject> call = service.login("authenticate", json);
        // The call runs synchronously, so a failure or refusal throws and reaches
        // shouldReRunOnThrowable.
        Response<JsonObject> response = call.execute();
        if (response.isSuccessful()) {
            Log.d("SUCCESS", "SUCCESS");
            JsonObject jsonObject = response.body();
            // The reply must contain "token", "user" and "organization". User and
            // organization are saved as JSON strings.
            String token = jsonObject.get("token").getAsString();
            JsonObject user =jsonObject.get("user").getAsJsonObject();
            JsonObject organization =jsonObject.get("organization").getAsJsonObject();
            DataModel.putData(getApplicationContext(), Constants.TOKEN, token);
            DataModel.putData(getApplicationContext(), Constants.USER, user.toString());
            DataModel.putData(getApplicationContext(), Constants.ORGANIZATION, organization.toString());
        } else {
            Log.d("ERROR", "Trouble");
            throw new IOException("authenticate: " + response.code());
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    //A job did not finish successfully and is out of retry attempts.
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //An error occurred while running the job: retry with an exponential back-off.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }


}
