/*
 * Stand-in for the GCM Network Manager (play-services-gcm), which no registry serves: a scheduled
 * task starts its GcmTaskService at once, which runs it (see GcmTaskService).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GcmNetworkManager {

    static final String EXTRA_EXTRAS = "extras";

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    public void schedule(Task task) {
        Intent intent = new Intent(context, task.service)
                .putExtra(EXTRA_EXTRAS, task.extras);
        context.startService(intent);
    }

    /** Tasks start as soon as they are scheduled, so none is left waiting to be cancelled. */
    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
    }
}
