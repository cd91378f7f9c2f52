/*
 * Runs tasks after a delay on the main thread through one Handler bound to the main Looper, so
 * callers on any thread can post to the UI.
 */
package com.garvobex.seasdk.btcore.common.util;

import android.os.Handler;
import android.os.Looper;

public class RunnableHandler {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }
}
