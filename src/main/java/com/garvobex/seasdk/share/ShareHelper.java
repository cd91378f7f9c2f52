package com.garvobex.seasdk.share;

import android.content.Context;

import com.garvobex.seasdk.btcore.common.util.BTResourceUtil;

public class ShareHelper {
    private static final ShareHelper sInstance = new ShareHelper();

    public static ShareHelper getInstance() {
        return sInstance;
    }

    /**
     * The WeChat app id, meta-data wxAppId; empty when it is not configured.
     */
    public String getWxAppId(Context context) {
        Object appId = BTResourceUtil.getApplicationMetaData(context, "wxAppId");
        return appId instanceof String ? (String) appId : "";
    }
}
