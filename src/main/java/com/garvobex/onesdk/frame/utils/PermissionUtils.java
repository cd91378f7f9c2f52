/*
 * Asks for write access to external storage and turns the answers into PermissionListener
 * callbacks. showFilePermissionRequestDialog explains the need and, on confirm, calls
 * requestPermissions with REQUEST_CODE_WRITE_EXTERNAL_STORAGE. The activity must then forward its
 * onRequestPermissionsResult and onActivityResult calls here, and each one carrying that code ends
 * in exactly one report to the listener. Results with other request codes are ignored, so an
 * activity can forward all of them.
 */
package com.garvobex.onesdk.frame.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.garvobex.onesdk.frame.R;
import com.garvobex.onesdk.frame.listener.PermissionListener;

public class PermissionUtils {
    /**
     * Request code shared by the request and both result handlers; a result is acted on only when
     * it carries this value.
     */
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1001;

    public static boolean checkWriteExternalStoragePermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tells why the storage is needed, then requests it; cancel counts as a denial.
     */
    public static void showFilePermissionRequestDialog(final Activity activity, final PermissionListener listener) {
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // it ends only through one of the two buttons.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.bt_permission_storage)
                .setPositiveButton(R.string.bt_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                    }
                })
                .setNegativeButton(R.string.bt_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDeniedWriteExternalStorage();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Activity activity, PermissionListener listener) {
        // Only the first grant result is read, since exactly one permission is requested; an empty
        // array counts as a denial.
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            report(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, listener);
        }
    }

    /**
     * A result for this class's request, such as from the app's settings page: the permission is
     * checked again.
     */
    public static void onActivityResult(Activity activity, int requestCode, PermissionListener listener) {
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            // The result's intent data is not used here; the permission is read from the system
            // again.
            report(checkWriteExternalStoragePermission(activity), listener);
        }
    }

    private static void report(boolean granted, PermissionListener listener) {
        if (granted) {
            listener.onGrantedWriteExternalStorage();
        } else {
            listener.onDeniedWriteExternalStorage();
        }
    }
}
