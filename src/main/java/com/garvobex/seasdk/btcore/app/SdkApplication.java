package com.garvobex.seasdk.btcore.app;

import android.app.Application;

import com.garvobex.seasdk.btcore.common.util.ContextUtil;
import com.garvobex.seasdk.share.ShareManager;

public class SdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextUtil.setApplication(this);
        // ShareManager registers for share and lifecycle events when it is created, so it must
        // exist before the game posts any.
        ShareManager.getInstance();
    }
}
