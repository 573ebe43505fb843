/*
 * Hands the job queue's GCM-based scheduler the JobManager held by R4AApplication, so jobs it
 * wakes run on that shared manager.
 */
package org.norrevel.r4a.jobs;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;

import org.norrevel.r4a.R4AApplication;

public class MyGcmJobService extends GcmJobSchedulerService {
	@NonNull
	@Override
	protected JobManager getJobManager() {
		return R4AApplication.getInstance().getJobManager();
	}
}
