/*
 * Hands the job queue's framework JobScheduler service the JobManager held by R4AApplication; it
 * differs from MyGcmJobService only in its scheduler base class.
 */
package org.norrevel.r4a.jobs;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;

import org.norrevel.r4a.R4AApplication;

public class MyJobService extends FrameworkJobSchedulerService {
    @NonNull
    @Override
    protected JobManager getJobManager() {
        return R4AApplication.getInstance().getJobManager();
    }
}
