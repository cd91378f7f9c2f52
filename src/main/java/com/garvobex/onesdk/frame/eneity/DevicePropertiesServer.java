/*
 * Gathers device, display, app and channel values from a Context into public string fields in one
 * pass, with all the work done in the constructor. Numeric values become strings by concatenating
 * with "". Any value whose lookup is skipped or fails stays null, except the network type.
 */
package com.garvobex.onesdk.frame.eneity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.garvobex.sdk.http.NetworkUtils;
import com.garvobex.sdk.util.BtUtils;
import com.garvobex.sdk.util.DeviceCodeUtil;

/**
 * 收集ONESDK服务相关的设备数据
 */
public class DevicePropertiesServer {
    /**
     * Bt游戏ID（meta-data garvobexId）
     */
    public String dataAppId;
    /**
     * 系统版本（SDK_INT）
     */
    public String phoneSysVersion;
    /**
     * 手机型号
     */
    public String phoneModel;
    /**
     * 设备码
     */
    public String imei;
    /**
     * sim卡串号
     */
    public String imsi;
    /**
     * 终端类型
     */
    public String terminal;
    /**
     * 密度dpi
     */
    public String densityDpi;
    /**
     * 显示屏宽度
     */
    public String displayScreenWidth;
    /**
     * 显示屏高度
     */
    public String displayScreenHeight;
    /**
     * 游戏版本号(App的版本号)
     */
    public String gameVersionCode;
    /**
     * 网络类型
     */
    public String networkInfo;
    /**
     * 平台ID（meta-data btplatformId）
     */
    public String platformId;
    /**
     * 渠道ID
     */
    public String platformIdSecond;

    /**
     * Every field is filled here, so the object holds a snapshot taken at construction time; the
     * orientation is only logged under the tag "BtOneSDK".
     */
    public DevicePropertiesServer(Context context) {
        Log.d("BtOneSDK", "orientation----->" + context.getResources().getConfiguration().orientation);
        dataAppId = BtUtils.getIntMetaData(context, "garvobexId") + "";
        phoneSysVersion = "" + Build.VERSION.SDK_INT;
        phoneModel = Build.MODEL;
        imei = DeviceCodeUtil.getDeviceCode(context);
        imsi = DeviceCodeUtil.getImsi();
        // The terminal type is fixed to "0" for every device.
        terminal = "0";
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If no WindowManager is returned, densityDpi and both screen sizes stay null.
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            densityDpi = dm.densityDpi + "";
            // Width is always the shorter side, so the pair does not depend on orientation: a
            // landscape 2340x1080 reading gives width "1080" and height "2340".
            if (dm.widthPixels > dm.heightPixels) {
                displayScreenWidth = dm.heightPixels + "";
                displayScreenHeight = dm.widthPixels + "";
            } else {
                displayScreenWidth = dm.widthPixels + "";
                displayScreenHeight = dm.heightPixels + "";
            }
        }
        PackageManager manager = context.getPackageManager();
        // A failed package lookup is only printed, which leaves gameVersionCode null.
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            gameVersionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkInfo = NetworkUtils.getNetworkTypeName(context);
        // Falls back to "unknown" so this field is never null.
        if (networkInfo == null) networkInfo = "unknown";
        platformId = BtUtils.getIntMetaData(context, "btplatformId") + "";

        platformIdSecond = BtUtils.getBtChannelId(context) + "";
    }
}
