/*
 * Writes error logs under the fixed tag BtOneSDK.
 */
package com.garvobex.sdk.util;

import android.util.Log;

public class BtsdkLog {
    private static final String TAG = "BtOneSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
