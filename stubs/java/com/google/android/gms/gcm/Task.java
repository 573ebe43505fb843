/*
 * Stand-in for the GCM Network Manager's Task: what a scheduled task runs and with which extras.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    final Class<? extends GcmTaskService> service;
    final Bundle extras;

    Task(Class<? extends GcmTaskService> service, Bundle extras) {
        this.service = service;
        this.extras = extras;
    }
}
