package com.garvobex.seasdk.btcore.common.util;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyHelper {

    /**
     * Reports a share that went wrong to Bugly as a caught exception.
     */
    public static void postShareException(String channel, String message) {
        CrashReport.postCatchedException(new Exception("share " + channel + ": " + message));
    }
}
