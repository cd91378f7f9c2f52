package com.garvobex.sdk.util;

import android.content.Context;

import com.garvobex.seasdk.btcore.common.util.BTResourceUtil;

public class BtUtils {

    /**
     * The application's meta-data number, or 0 when it is absent.
     */
    public static int getIntMetaData(Context context, String name) {
        Object value = BTResourceUtil.getApplicationMetaData(context, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The channel id, meta-data btChannelId.
     */
    public static int getBtChannelId(Context context) {
        return getIntMetaData(context, "btChannelId");
    }
}
