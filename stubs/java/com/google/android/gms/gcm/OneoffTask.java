/*
 * Stand-in for the GCM Network Manager's OneoffTask. The stand-in starts a task at once, so the
 * tag, network, persistence and window settings are taken and not used.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    OneoffTask(Builder builder) {
        super(builder.service, builder.extras);
    }

    public static class Builder {
        Class<? extends GcmTaskService> service;
        Bundle extras;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
