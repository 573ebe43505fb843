/*
 * Stand-in for the GCM Network Manager's GcmTaskService: each start runs onRunTask on a thread of
 * its own with the started task's params, then stops.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final TaskParams params = new TaskParams(intent.getBundleExtra(GcmNetworkManager.EXTRA_EXTRAS));
        new Thread(new Runnable() {
            @Override
            public void run() {
                onRunTask(params);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
