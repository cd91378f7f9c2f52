/*
 * Shows a launch screen that checks whether the app's expansion (OBB) files are already on the
 * device, starts the main activity once they are, and exits the game if told to. onCreate
 * configures the window, registers for SDK events, runs checkObb, then adds a splash image.
 * checkObb either calls finishLoad at once or posts a download-start event. Progress events then
 * arrive in onObbEvent, which updates a LoadingView and calls finishLoad when loading ends. The
 * finishLoad and hasObb fields are shared with onResume and onDestroy, which decide whether to
 * continue, retry or disconnect the download.
 */
package com.garvobex.seasdk.btcore.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.garvobex.seasdk.btcore.common.event.SdkEventManager;
import com.garvobex.seasdk.btcore.common.event.obb.ObbEvent;
import com.garvobex.seasdk.btcore.common.util.AssetsUtil;
import com.garvobex.seasdk.btcore.common.util.BTResourceUtil;
import com.garvobex.seasdk.btcore.common.util.BTScreenUtil;
import com.garvobex.seasdk.btcore.common.util.BtFileUtil;
import com.garvobex.seasdk.btcore.common.util.ContextUtil;
import com.garvobex.seasdk.btcore.common.util.RunnableHandler;
import com.garvobex.seasdk.btcore.common.util.permission.BTPermissionChecker;
import com.garvobex.seasdk.btcore.widget.LoadingView;
import com.google.android.vending.expansion.downloader.Helpers;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SdkLaunchActivity extends Activity {
    private LoadingView loadingView;
    private long metaObbMainSize;
    private long metaObbPatchSize;
    private boolean finishLoad;
    private boolean hasObb;
    private ImageView bgImageView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Full screen and orientation are applied before super.onCreate, so the window setup comes
        // before the base activity's creation; a failure to set the orientation is only logged.
        BTScreenUtil.getInstance(this).requestFullScreen(this);

        try {
            int launcherOrientation = BTScreenUtil.getInstance(this).getLauncherOrientation(this);//当前横竖屏方向
            if (getRequestedOrientation() != launcherOrientation) {
                setRequestedOrientation(launcherOrientation);
            }
        } catch (Exception e) {
            Log.e("BtsdkLog", "设置屏幕方向失败： " + e.getMessage());
        }
        super.onCreate(savedInstanceState);

        // Registration must come before checkObb because checkObb may call finishLoad, which
        // unregisters; in the reverse order this activity would stay subscribed after loading
        // ends.
        SdkEventManager.register(this);
        checkObb();

        List<String> assetsSplashList = AssetsUtil.getInstance().getSplashFile(this);
        if (assetsSplashList != null && !assetsSplashList.isEmpty()) {
            bgImageView = new ImageView(this);
            bgImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only the first splash file is shown, loaded from the "garvobex/" assets folder.
            bgImageView.setImageBitmap(AssetsUtil.getInstance().getBitmapByName(getApplicationContext(), "garvobex/" + assetsSplashList.get(0)));
            ViewGroup parent = (ViewGroup) getWindow().getDecorView();
            // Index 0 puts the splash under the existing content and under any LoadingView added
            // later.
            parent.addView(bgImageView, 0);
        }
    }

    //检查obb文件
    private void checkObb() {
        // Both start true, so when no main size is configured, or no patch size is set, the
        // missing part counts as done. With btObbSize at 0, hasObb is false and finishLoad runs at
        // once.
        boolean main = true, patch = true;

        metaObbMainSize = BTResourceUtil.getApplicationLongMetaData("btObbSize");
        metaObbPatchSize = BTResourceUtil.getApplicationLongMetaData("btObbPatchSize");

        // Only the main size decides hasObb, so a patch size without a main size is ignored.
        hasObb = metaObbMainSize > 0;
        if (hasObb) {
            try {
                int version = BTResourceUtil.getApplicationIntMetaData("btObbVersion");
                if (version <= 0) {
                    // A missing or non-positive btObbVersion falls back to the APK version code
                    // when building the expansion file names.
                    version = BTResourceUtil.getApkVersionCode(this, getPackageName());
                }

                String fileName = Helpers.getExpansionAPKFileName(this, true, version);
                // A stored flag for the file name is read first, defaulting to false, and only a
                // true flag leads to the size-checked existence test. For example, if the flag is
                // true but the file has the wrong size, main becomes false and loadObb runs.
                main = BtFileUtil.readBooleanConfigFromFile(this, fileName, false);
                if(main){
                    main = Helpers.doesFileExist(this, fileName, metaObbMainSize, false);
                }

                //有附加包
                if (metaObbPatchSize > 0) {
                    fileName = Helpers.getExpansionAPKFileName(this, false, version);
                    patch = BtFileUtil.readBooleanConfigFromFile(this, fileName, false);
                    if(patch){
                        patch = Helpers.doesFileExist(this, fileName, metaObbPatchSize, false);
                    }
                }
            } catch (Exception e) {
                // The exception is only printed, and main and patch keep whatever values they held
                // when it was thrown.
                e.printStackTrace();
            }
        }

        //两个均已下载完成
        if (main && patch) {
            finishLoad(true);
        } else {
            loadObb();
        }
    }

    private void loadObb() {

        try {
            // getInstance is called by reflection on the OBB manager class before the start event
            // is posted. If the class is absent, the error is logged and the event is still
            // posted.
            Class.forName("com.ubgame.sdk.obblib.ObbManager").getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            Log.e("BtsdkLog", "listener：" + "com.ubgame.sdk.obblib.ObbManager");
            e.printStackTrace();
        }

        // The launch intent and both sizes travel with the start event, so the handler gets the
        // original extras and the expected file sizes.
        Map<String, Object> data = new ArrayMap<>();
        data.put("launchIntent", getIntent());
        data.put("obbSize", metaObbMainSize);
        data.put("obbPatchSize", metaObbPatchSize);
        SdkEventManager.postEvent(new ObbEvent.Builder().context(this).data(data)
                .obbEventType(ObbEvent.ObbEventType.OBB_DOWNLOAD_START).build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishLoad) {
            // Calling finishLoad again on resume retries the launch after a delayed start. The
            // isFinishing check in showMain keeps a finished activity from launching twice.
            finishLoad(true);
        }

        BTPermissionChecker.getInstance().onResume(this); // 动态权限回调


        // While an OBB download is unfinished, each resume asks the downloader to continue.
        if (!finishLoad && hasObb) {
            SdkEventManager.postEvent(new ObbEvent.Builder().context(this)
                    .obbEventType(ObbEvent.ObbEventType.OBB_DOWNLOAD_CONTINUE).build());
        }
        Log.d("stone", "onResumeTime:" + System.currentTimeMillis());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObbEvent(ObbEvent obbEvent) {

        // Only progress updates are handled, and their data must hold Boolean "finished" and
        // "exitApp" entries, since both are unboxed directly. When finished, exitApp true passes
        // launchMain false and exits the game.
        if(obbEvent.getObbEventType() == ObbEvent.ObbEventType.OBB_PROGRESSUPDATE) {
            Map<String, Object> map = obbEvent.getData();
            if(!TextUtils.isEmpty((String) map.get("tips"))){
                setTips((String) map.get("tips"));
            }
            if((Boolean) map.get("finished")){
                finishLoad(!(Boolean) map.get("exitApp"));
            }
        }
    }

    //下载用的进度条
    private void setTips(String content) {
        // The loading view is created lazily on the first tip, so it never appears when no
        // download happens.
        if (loadingView == null) {
            addLoading();
        }
        loadingView.setContentText(content);
    }


    //隐藏底部导航栏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            BTScreenUtil.getInstance(this).hideNavigationBar(getWindow());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BTScreenUtil.getInstance(this).hideNavigationBar(getWindow());
    }

    public void finishLoad(boolean launchMain) {
        // Setting the flag first lets onResume and onObbEvent tell that loading has ended. The
        // close-dialog event and unregistering stop any further progress handling.
        finishLoad = true;
        SdkEventManager.postEvent(new ObbEvent.Builder().context(this).obbEventType(ObbEvent.ObbEventType.OBB_CLOSEDIALOG).build());

        SdkEventManager.unregister(this);

        if (launchMain) {
            final boolean isDelay = this.getIntent().getBooleanExtra("isDelay", false);
            final Runnable showMain = new Runnable() {
                @Override
                public void run() {
                    // A launch already made (this activity finishing) is not repeated.
                    if (isFinishing()) {
                        return;
                    }
                    Intent startIntent = new Intent();
                    startIntent.setPackage(getPackageName());
                    startIntent.setAction("com.ubgame.action.main");
                    // The main activity is found by action within this package. The launch
                    // intent's extras are copied across, and the transition animation is turned
                    // off before this activity finishes.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startIntent.putExtras(getIntent());
                    startActivity(startIntent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            };

            // The start is delayed by 360 ms when the intent sets isDelay or the screen is
            // landscape; otherwise it runs immediately.
            if (isDelay || BTScreenUtil.getInstance(this).isLandscape(this)) {
                RunnableHandler.postDelayed(showMain, 360L);
            } else {
                showMain.run();
            }
        } else {
            ContextUtil.exitGame();
        }
    }

    /**
     * Synchronized with a null check, so at most one LoadingView is added. Its initial text comes
     * from the tips_loading string until setTips replaces it.
     */
    private synchronized void addLoading() {
        if (loadingView == null) {
            loadingView = new LoadingView(this);
            ViewGroup parent = (ViewGroup) getWindow().getDecorView();
            parent.addView(loadingView);

            String contentString = BTResourceUtil.findStringByName(this, "tips_loading");
            loadingView.setContentText(contentString);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The disconnect event is sent only when an OBB was configured, matching the cases where a
        // download could have started.
        if (hasObb) {

            SdkEventManager.postEvent(new ObbEvent.Builder().context(this).obbEventType(ObbEvent.ObbEventType.OBB_DISCONNECT).build());
        }
        if (loadingView != null) {
            loadingView.onDestroy();
            loadingView = null;
        }
        AssetsUtil.getInstance().recycleBitmap(bgImageView);

        bgImageView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so the launch activity and
        // any download it drives stay alive.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

}
