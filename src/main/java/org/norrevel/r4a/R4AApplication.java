/*
 * Application subclass that keeps a static reference to itself. It builds two shared objects on
 * first use: the job queue, with a scheduler picked by API level, and the analytics tracker. Both
 * getters are synchronized, so concurrent first calls create one instance each.
 */
package org.norrevel.r4a;

import android.app.Application;
import android.os.Build;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.norrevel.r4a.jobs.MyGcmJobService;
import org.norrevel.r4a.jobs.MyJobService;

/**
 * The application object. It holds the one JobManager that queues the server jobs, and the
 * analytics tracker every screen reports to.
 */
public class R4AApplication extends Application {

    private static R4AApplication instance;
    private JobManager jobManager;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the application is created, before its activities and services run, so
        // getInstance works from them.
        instance = this;
    }

    public static R4AApplication getInstance() {
        return instance;
    }

    /**
     * Created on the first call. The framework JobScheduler wakes the queue from API 21 on, GCM
     * before that.
     */
    public synchronized JobManager getJobManager() {
        if (jobManager == null) {
            // At least one consumer and at most three; consumers grow with the pending load at
            // three jobs per consumer, and an idle one stops after 120 seconds.
            Configuration.Builder builder = new Configuration.Builder(this)
                    .minConsumerCount(1)
                    .maxConsumerCount(3)
                    .loadFactor(3)
                    .consumerKeepAlive(120);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The second argument turns on batching of scheduler requests. The platform
                // scheduler wakes MyJobService to run the queue.
                builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class), true);
            } else {
                // Before API 21 the queue's wake-ups go through MyGcmJobService instead.
                builder.scheduler(GcmJobSchedulerService.createSchedulerFor(this, MyGcmJobService.class), true);
            }
            jobManager = new JobManager(builder.build());
        }
        return jobManager;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            // The tracking id comes from resources.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
