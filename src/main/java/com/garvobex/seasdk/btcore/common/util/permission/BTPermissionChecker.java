/*
 * When called, compares every permission the manifest requests with what is granted and logs one
 * warning for each denied permission. It never asks for any permission.
 */
package com.garvobex.seasdk.btcore.common.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class BTPermissionChecker {
    private static final BTPermissionChecker sInstance = new BTPermissionChecker();

    public static BTPermissionChecker getInstance() {
        return sInstance;
    }

    /**
     * Checks again the permissions that the manifest requests and logs those still denied.
     */
    public void onResume(Activity activity) {
        try {
            String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // An app that requests no permissions has a null list, so the loop is skipped.
            if (permissions == null) {
                return;
            }
            for (String permission : permissions) {
                // Logged at warn level under the tag BtsdkLog, the same tag the log class uses.
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.w("BtsdkLog", "permission denied: " + permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
