/*
 * Sends text, image and web-page messages to WeChat through its open SDK for a given scene, and
 * turns local failures into ShareManager failure results. regToWx must run first: it creates and
 * registers the IWXAPI for the configured app id, and re-registers whenever WeChat broadcasts a
 * refresh. Until then every share method reports failure. Each share wraps a WXMediaMessage in a
 * SendMessageToWX.Req whose scene is the platform argument and whose transaction is that value
 * plus a type suffix; WxShareActivity later reads that transaction. Thumbnails are scaled to 150
 * by 150 pixels and PNG-encoded.
 */
package com.garvobex.seasdk.share.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.garvobex.seasdk.btcore.common.util.BuglyHelper;
import com.garvobex.seasdk.share.ShareHelper;
import com.garvobex.seasdk.share.ShareManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WxShare {
    private static final String LOG_TAG = "BtsdkLog_WxShare";

    /**
     * Package-private so that WxShareActivity tags its exception reports with the same channel
     * name.
     */
    static  final  String SHARE_CHANNEL_WX = "微信";
    /**
     * Used for both width and height, so images that are not square are stretched into the square
     * thumbnail.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Stays null until regToWx runs with a non-empty app id. Every share method checks it first.
     */
    private IWXAPI api;

    /**
     * 注册到微信
     *
     * @param activity
     */
    public void regToWx(Activity activity) {
        String appId = ShareHelper.getInstance().getWxAppId(activity);
        // Without an app id, api stays null and all later shares from this instance fail.
        if (TextUtils.isEmpty(appId)) {
            Log.w(LOG_TAG, "没配微信app_id");
            return;
        }

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        // 将应用的appId注册到微信
        api.registerApp(appId);


        // 微信需要，进行相关处理
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(appId);
            }
        };
        // The receiver is registered on the given activity's context. Each regToWx call adds
        // another one.
        activity.registerReceiver(broadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 分享文字
     *
     * @param platform
     * @param msg
     */
    public void shareText(int platform, String msg) {
        if (api == null) {
            Log.w(LOG_TAG,"没注册到微信");
            // The scene value is converted to platform code 3 or 4 before it is reported.
            shareFailed(platform);
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            Log.w(LOG_TAG, "分享的文字为空");
            BuglyHelper.postShareException(SHARE_CHANNEL_WX, "分享的文字为空");
            shareFailed(platform);
            return;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = msg;

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = textObject;
        mediaMessage.description = msg;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The scene value starts the transaction. For example, the session scene 0 gives "0text",
        // which WxShareActivity maps back to platform 3.
        req.transaction = platform + "text";
        req.message = mediaMessage;
        req.scene = platform;

        api.sendReq(req);
    }

    /**
     * 分享图片
     *
     * @param activity
     * @param platform
     * @param imgPath
     */
    public void shareImg(Activity activity, int platform, String imgPath) {
        if (api == null) {
            Log.w(LOG_TAG, "没注册到微信");
            shareFailed(platform);
            return;
        }
        File file = new File(imgPath);
        if (!file.exists()) {
            Log.e(LOG_TAG, "图片不存在");
            BuglyHelper.postShareException(SHARE_CHANNEL_WX, "分享的图片不存在");
            shareFailed(platform);
            return;
        }
        // decodeFile returns null for a file it cannot decode. The full image is decoded only to
        // build the thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap == null) {
            Log.e(LOG_TAG, "图片无法解码");
            shareFailed(platform);
            return;
        }
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);

        String imgPathToSend = imgPath;
        // When the installed WeChat passes the API-level check and the device runs Android N or
        // later, the raw path is replaced by a FileProvider content URI string granted to WeChat.
        // Otherwise the file path is sent as it is.
        if (checkVersionValid() && checkAndroidNotBelowN()) {
            imgPathToSend = getFileUri(activity, file);
        }
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imgPathToSend);

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        // 设置缩略图
        mediaMessage.thumbData = bmpToByteArray(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = platform + "img";
        req.message = mediaMessage;
        req.scene = platform;

        api.sendReq(req);
    }

    /**
     * 分享web页面
     *
     * @param platform
     * @param url
     * @param title
     * @param des
     * @param thumbPath
     */
    public void shareWeb(int platform, String url, String title, String des, String thumbPath) {
        if (api == null) {
            Log.w(LOG_TAG, "没注册到微信");
            shareFailed(platform);
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(LOG_TAG, "网页url为空");
            BuglyHelper.postShareException(SHARE_CHANNEL_WX, "网页url为空");
            shareFailed(platform);
            return;
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = title;
        mediaMessage.description = des;

        // The thumbnail is optional. With no path, or a file that does not decode, the message is
        // sent without one.
        if (!TextUtils.isEmpty(thumbPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
            if (bitmap != null) {
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                mediaMessage.thumbData = bmpToByteArray(thumbBitmap, true);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = platform + "webPage";
        req.message = mediaMessage;
        req.scene = platform;

        api.sendReq(req);
    }

    /**
     * 分享失败
     *
     * @param platform
     */
    private void shareFailed(int platform) {
        // Maps scene to platform: session to 3, timeline to 4. Any other scene reports nothing.
        switch (platform) {
            case SendMessageToWX.Req.WXSceneSession: {
                ShareManager.getInstance().shareFailed(3);
                break;
            }
            case SendMessageToWX.Req.WXSceneTimeline: {
                ShareManager.getInstance().shareFailed(4);
                break;
            }
        }
    }

    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到output中
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // The bitmap is recycled after compress, so callers must not use it after this call.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for a null or missing file. The authority matches the ".share" provider that
     * AndroidShare uses. The explicit grant lets the WeChat package read the URI even though it
     * receives no intent carrying it.
     */
    private String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", file);
            context.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return contentUri.toString();
        }
        return null;
    }

    /**
     * 判断当前版本是否兼容目标版本的微信
     */
    private boolean checkVersionValid() {
        // getWXAppSupportAPI reports the API level that the installed WeChat supports. This
        // compares it with a fixed threshold.
        int wxSdkVersion = api.getWXAppSupportAPI();
        return wxSdkVersion >= 654314752;
    }

    /**
     * 判断当前系统版本是否是android N及以上系统
     */
    private boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

}
