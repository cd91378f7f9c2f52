/*
 * Event object for OBB download traffic on the event bus, built through the nested Builder. The
 * type says which step happened, and the map carries its details.
 */
package com.garvobex.seasdk.btcore.common.event.obb;

import android.content.Context;

import java.util.Map;

/**
 * OBB download events between the launch screen and the downloader.
 */
public class ObbEvent {

    public enum ObbEventType {
        OBB_DOWNLOAD_START, OBB_DOWNLOAD_CONTINUE, OBB_PROGRESSUPDATE, OBB_CLOSEDIALOG, OBB_DISCONNECT
    }

    private Context context;
    /**
     * The builder stores the caller's map itself, so later changes to that map show through
     * getData.
     */
    private Map<String, Object> data;
    private ObbEventType obbEventType;

    public ObbEventType getObbEventType() {
        return obbEventType;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public static class Builder {
        /**
         * Every build() hands back this same instance.
         */
        private final ObbEvent event = new ObbEvent();

        public Builder context(Context context) {
            event.context = context;
            return this;
        }

        public Builder data(Map<String, Object> data) {
            event.data = data;
            return this;
        }

        public Builder obbEventType(ObbEventType obbEventType) {
            event.obbEventType = obbEventType;
            return this;
        }

        public ObbEvent build() {
            return event;
        }
    }
}
