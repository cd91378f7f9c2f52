package com.garvobex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BtUtils {

    /**
     * The application's meta-data number, or 0 when it is absent.
     */
    public static int getIntMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? 0 : metaData.getInt(name);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The channel id, meta-data btChannelId.
     */
    public static int getBtChannelId(Context context) {
        return getIntMetaData(context, "btChannelId");
    }
}
