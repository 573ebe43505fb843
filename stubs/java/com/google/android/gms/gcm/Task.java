/*
 * Stand-in for the GCM Network Manager's Task: what a scheduled task runs and with which extras.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    final Class<? extends GcmTaskService> service;
    final String tag;
    final Bundle extras;

    Task(Class<? extends GcmTaskService> service, String tag, Bundle extras) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
    }
}
