/*
 * Value object for a share outcome, filled only through its Builder. A status that is never set
 * reads 0, which StatusCode treats as success.
 */
package com.garvobex.seasdk.btcore.common.event;

/**
 * The result of a share: its platform and a StatusCode.
 */
public class ShareResultEvent {
    private int platform;
    private int statusCode;

    public int getPlatform() {
        return platform;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public static class Builder {
        /**
         * Each build() returns this one instance rather than a copy.
         */
        private final ShareResultEvent event = new ShareResultEvent();

        public Builder platform(int platform) {
            event.platform = platform;
            return this;
        }

        public Builder statusCode(int statusCode) {
            event.statusCode = statusCode;
            return this;
        }

        public ShareResultEvent build() {
            return event;
        }
    }
}
