/*
 * Routes share requests that arrive as events either to WeChat or to the system share sheet, and
 * publishes each outcome as a result event. The singleton subscribes to SdkEventManager when it is
 * first created. A game-activity-create lifecycle event, handled on the main thread, builds the
 * WxShare and registers it with WeChat. Share events, handled on a background thread, choose a
 * target by platform code and then by share type. AndroidShare, WxShare and WxShareActivity report
 * back through shareSuccess and shareFailed, so WeChat shares depend on the lifecycle event having
 * arrived before them.
 */
package com.garvobex.seasdk.share;

import android.app.Activity;
import android.util.Log;

import com.garvobex.seasdk.btcore.common.constant.LifecycleEventType;
import com.garvobex.seasdk.btcore.common.constant.StatusCode;
import com.garvobex.seasdk.btcore.common.event.LifecycleEvent;
import com.garvobex.seasdk.btcore.common.event.SdkEventManager;
import com.garvobex.seasdk.btcore.common.event.ShareEvent;
import com.garvobex.seasdk.btcore.common.event.ShareResultEvent;
import com.garvobex.seasdk.btcore.common.share.ShareObject;
import com.garvobex.seasdk.share.android.AndroidShare;
import com.garvobex.seasdk.share.wx.WxShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享管理类
 */
public class ShareManager {
    private static final String LOG_TAG = "BtsdkLog_share";

    /**
     * Assigned only on the game-activity-create event, and replaced by a new instance on each such
     * event. It is read by shareToWx on the async event thread, so WeChat shares use the most
     * recent registration.
     */
    private WxShare mWxShare;

    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs that
     * initialisation once, so exactly one ShareManager exists.
     */
    private static class SingletonHolder {
        private static final ShareManager sInstance = new ShareManager();
    }

    private ShareManager() {
        // The subscription starts when the instance is created, so getInstance has to be called
        // before lifecycle and share events are posted.
        SdkEventManager.register(this);
    }

    public static ShareManager getInstance() {
        return ShareManager.SingletonHolder.sInstance;
    }

    /**
     * 生命周期回调
     *
     * @param event 生命周期事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifecycleEvent(LifecycleEvent event) {
        LifecycleEventType lifecycleEventType = event.getLifecycleEventType();
        switch (lifecycleEventType) {
            case onGameActivityCreate: {
                // Each create event builds a fresh WxShare with its own IWXAPI and receiver.
                mWxShare = new WxShare();
                // 注册微信
                mWxShare.regToWx(event.getActivity());
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 分享事件
     *
     * @param event 分享事件
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onShareEvent(ShareEvent event) {
        Log.d(LOG_TAG, "onShareEvent : " + event.getShareObject());
        ShareObject shareObject = event.getShareObject();
        Activity activity = event.getActivity();
        // With no share object the method only logs and returns; no ShareResultEvent is posted.
        if (shareObject == null) {
            Log.e(LOG_TAG, "ShareObject为空");
            return;
        }

        // 平台：3 微信好友，4 微信朋友圈，5 系统分享
        int platform = event.getPlatform();
        // These codes are the same values later passed to shareSuccess and shareFailed. Any other
        // value matches no case and produces no result event.
        switch (platform) {
            case 3: {
                // The WeChat scene constant is passed down as WxShare's platform argument. It
                // becomes req.scene and the prefix of the transaction that WxShareActivity
                // decodes.
                shareToWx(shareObject, activity, SendMessageToWX.Req.WXSceneSession);
                break;
            }
            case 4: {
                shareToWx(shareObject, activity, SendMessageToWX.Req.WXSceneTimeline);
                break;
            }
            case 5: {
                shareToAndroid(shareObject, activity);
                break;
            }
        }
    }

    // 分享类型：0 网页，1 文字，2 图片
    private void shareToAndroid(ShareObject shareObject, Activity activity) {
        AndroidShare androidShare = new AndroidShare();
        // Type 0 goes through shareWeb, which sends the URL as plain text. Any unknown type is
        // reported as failed right away.
        switch (shareObject.getShareType()) {
            case 1: {
                androidShare.shareText(activity, shareObject.getTitle());
                break;
            }
            case 2: {
                androidShare.shareImg(activity, shareObject.getImgPath(), shareObject.getTitle());
                break;
            }
            case 0: {
                androidShare.shareWeb(activity, shareObject.getShareUrl());
                break;
            }
            default: {
                // The failure uses the platform stored in the share object, not the event's
                // platform code.
                shareFailed(shareObject.getSharePlatform());
            }
        }
    }

    /**
     * Image shares need the activity so that WxShare can build a FileProvider URI. Text and web
     * shares do not need it.
     */
    private void shareToWx(ShareObject shareObject, Activity activity, int scene) {
        switch (shareObject.getShareType()) {
            case 1: {
                mWxShare.shareText(scene, shareObject.getTitle());
                break;
            }
            case 2: {
                mWxShare.shareImg(activity, scene, shareObject.getImgPath());
                break;
            }
            case 0: {
                mWxShare.shareWeb(scene, shareObject.getShareUrl(), shareObject.getTitle(), shareObject.getDes(), shareObject.getImgPath());
                break;
            }
            default: {
                shareFailed(shareObject.getSharePlatform());
            }
        }
    }

    /**
     * 分享失败
     *
     * @param platform 平台
     */
    public void shareFailed(int platform) {
        Log.d(LOG_TAG, "shareFailed : " + platform);
        // Result events are the only outward signal of a share. The status code separates failure
        // from success.
        SdkEventManager.postEvent(new ShareResultEvent.Builder()
                .platform(platform)
                .statusCode(StatusCode.SHARE_FAIL)
                .build());
    }

    /**
     * 分享成功
     *
     * @param platform 平台
     */
    public void shareSuccess(int platform) {
        Log.d(LOG_TAG, "shareSuccess : " + platform);
        SdkEventManager.postEvent(new ShareResultEvent.Builder()
                .platform(platform)
                .statusCode(StatusCode.SHARE_SUCCESS)
                .build());
    }

}
