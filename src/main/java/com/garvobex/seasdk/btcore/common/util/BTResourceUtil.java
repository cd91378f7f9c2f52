package com.garvobex.seasdk.btcore.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garvobex.sdk.util.ResourceUtil;

public class BTResourceUtil {

    /**
     * The application's meta-data value, or 0 when it is absent.
     */
    public static long getApplicationLongMetaData(String name) {
        Object value = getApplicationMetaData(ContextUtil.getContext(), name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // aapt keeps a number too large for an int as a string.
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    public static int getApplicationIntMetaData(String name) {
        Object value = getApplicationMetaData(ContextUtil.getContext(), name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * The application's meta-data value as aapt stored it, or null when it is absent.
     */
    public static Object getApplicationMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getApkVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String findStringByName(Context context, String name) {
        return context.getString(ResourceUtil.getStringId(context, name));
    }
}
