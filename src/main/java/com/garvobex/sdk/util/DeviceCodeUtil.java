/*
 * Reads device identifiers: the Android id from secure settings and the SIM subscriber id from the
 * telephony service.
 */
package com.garvobex.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garvobex.seasdk.btcore.common.util.ContextUtil;

public class DeviceCodeUtil {

    /**
     * The device's Android id.
     */
    public static String getDeviceCode(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SIM's subscriber id; empty where the system refuses it.
     */
    public static String getImsi() {
        try {
            // Uses the stored application context, so ContextUtil.setApplication must already have
            // run.
            TelephonyManager manager = (TelephonyManager) ContextUtil.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = manager.getSubscriberId();
            // A null id and a refused permission both become the empty string, so callers get
            // empty rather than null.
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
