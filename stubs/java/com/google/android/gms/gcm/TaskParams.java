/*
 * Stand-in for the GCM Network Manager's TaskParams: the extras of the task to run.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {

    private final Bundle extras;

    public TaskParams(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
