package com.garvobex.seasdk.share.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvobex.seasdk.share.ShareManager;

/**
 * The system chooser sends this broadcast when the user picks a share target.
 */
public class AndroidShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ShareManager.getInstance().shareSuccess(5);
    }
}
