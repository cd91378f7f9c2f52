package com.garvobex.seasdk.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ShareHelper {
    private static final ShareHelper sInstance = new ShareHelper();

    public static ShareHelper getInstance() {
        return sInstance;
    }

    /**
     * The WeChat app id, meta-data wxAppId; empty when it is not configured.
     */
    public String getWxAppId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String appId = metaData == null ? null : metaData.getString("wxAppId");
            return appId == null ? "" : appId;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
