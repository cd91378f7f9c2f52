/*
 * Carries one share request: the activity to share from, the target platform number and the
 * content, filled only through the nested Builder.
 */
package com.garvobex.seasdk.btcore.common.event;

import android.app.Activity;

import com.garvobex.seasdk.btcore.common.share.ShareObject;

/**
 * Posted by the game to share; platform 3 WeChat chat, 4 WeChat timeline, 5 system share.
 */
public class ShareEvent {
    private Activity activity;
    /**
     * Stays 0 unless the builder sets it, and 0 is none of the listed platforms.
     */
    private int platform;
    private ShareObject shareObject;

    public Activity getActivity() {
        return activity;
    }

    public int getPlatform() {
        return platform;
    }

    public ShareObject getShareObject() {
        return shareObject;
    }

    public static class Builder {
        /**
         * build() returns this instance itself, so later builder calls still modify it.
         */
        private final ShareEvent event = new ShareEvent();

        public Builder activity(Activity activity) {
            event.activity = activity;
            return this;
        }

        public Builder platform(int platform) {
            event.platform = platform;
            return this;
        }

        public Builder shareObject(ShareObject shareObject) {
            event.shareObject = shareObject;
            return this;
        }

        public ShareEvent build() {
            return event;
        }
    }
}
