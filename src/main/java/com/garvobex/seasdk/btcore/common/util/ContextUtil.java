package com.garvobex.seasdk.btcore.common.util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the game's application for code that has no context of its own.
 */
public class ContextUtil {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }

    /**
     * Ends the game's process.
     */
    public static void exitGame() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
