/*
 * Callbacks reporting whether write access to external storage was granted or refused.
 */
package com.garvobex.onesdk.frame.listener;

public interface PermissionListener {
    void onGrantedWriteExternalStorage();

    void onDeniedWriteExternalStorage();
}
