/*
 * Logging helpers: p writes info under the caller's tag, and d writes debug under BtsdkLog.
 */
package com.garvobex.seasdk.btcore.common.util;

import android.util.Log;

public class BtsdkLog {
    private static final String TAG = "BtsdkLog";

    public static void p(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
