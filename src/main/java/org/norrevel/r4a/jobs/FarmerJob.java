/*
 * Base for the farmer jobs. Each subclass fixes the server path, and the job carries the farmer
 * JSON as text so it can be stored with the job. onRun parses the JSON, posts it synchronously and
 * throws on a non-2xx status. shouldReRunOnThrowable then asks the queue for another run with
 * exponential back-off.
 */
package org.norrevel.r4a.jobs;

import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.norrevel.r4a.retrofit.ApiService;
import org.norrevel.r4a.retrofit.AppApiService;

import java.io.IOException;

import retrofit2.Response;

/**
 * Posts one farmer's JSON to the server. Like TestJob it waits for a network and is kept across
 * restarts; a failed post throws, so the queue runs it again later.
 */
public abstract class FarmerJob extends Job {

    public static final int PRIORITY = 1;
    private final String url;
    /**
     * A JsonObject is not Serializable, so the body is held as a string and parsed in onRun.
     */
    private final String json;

    FarmerJob(String url, String json) {
        // requireNetwork keeps the job waiting while offline; persist keeps it across app
        // restarts.
        super(new Params(PRIORITY).requireNetwork().persist());
        this.url = url;
        this.json = json;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        ApiService service = AppApiService.getAppApiService(getApplicationContext()).create(ApiService.class);
        JsonObject body = new JsonParser().parse(json).getAsJsonObject();
        // execute blocks, which is fine because onRun runs on a queue consumer thread.
        Response<JsonObject> response = service.addFarmer(url, body).execute();
        if (!response.isSuccessful()) {
            // The status code goes in the message, e.g. "farmer/add: 409". Throwing hands the job
            // to shouldReRunOnThrowable.
            throw new IOException(url + ": " + response.code());
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The delay starts at 1000 ms and grows with each run.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }
}
