/*
 * Screen helpers for activities: full-screen window setup, the orientation declared in the
 * manifest, immersive hiding of the system bars and a landscape check. All of them are reached
 * through one shared instance.
 */
package com.garvobex.seasdk.btcore.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BTScreenUtil {
    private static final BTScreenUtil sInstance = new BTScreenUtil();

    public static BTScreenUtil getInstance(Context context) {
        return sInstance;
    }

    public void requestFullScreen(Activity activity) {
        // requestWindowFeature must run before the activity sets its content view, or Android
        // throws, so this belongs early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The screen orientation that the manifest gives this activity.
     */
    public int getLauncherOrientation(Activity activity) throws PackageManager.NameNotFoundException {
        // Reads the screenOrientation declared in the manifest entry, not the current rotation; an
        // unknown component throws NameNotFoundException to the caller.
        return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation;
    }

    public void hideNavigationBar(Window window) {
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide again. The
        // LAYOUT flags lay the content out as if the bars were absent, so it does not jump when
        // they appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
