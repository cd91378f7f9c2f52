/*
 * Carries an activity and the lifecycle stage it reached. The fields have no setters, so they are
 * filled only through the nested Builder and read through the getters.
 */
package com.garvobex.seasdk.btcore.common.event;

import android.app.Activity;

import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType;

/**
 * Posted by the game when its activities go through their lifecycle.
 */
public class LifecycleEvent {
    private Activity activity;
    private LifecycleEventType lifecycleEventType;

    public Activity getActivity() {
        return activity;
    }

    public LifecycleEventType getLifecycleEventType() {
        return lifecycleEventType;
    }

    public static class Builder {
        /**
         * build() returns this same instance, so builder calls made after build() also change the
         * event already handed out.
         */
        private final LifecycleEvent event = new LifecycleEvent();

        public Builder activity(Activity activity) {
            event.activity = activity;
            return this;
        }

        public Builder lifecycleEventType(LifecycleEventType lifecycleEventType) {
            event.lifecycleEventType = lifecycleEventType;
            return this;
        }

        public LifecycleEvent build() {
            return event;
        }
    }
}
