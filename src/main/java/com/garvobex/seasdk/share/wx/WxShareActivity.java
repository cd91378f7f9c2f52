/*
 * Receives WeChat's callback after a share and turns it into a ShareManager result. onCreate hands
 * the launching intent to an IWXAPI built for the configured app id, and the SDK then calls onReq
 * or onResp here. onResp reports success only for a send-message response with ERR_OK; it reports
 * every other response as an exception and a failure, then finishes the activity.
 */
package com.garvobex.seasdk.share.wx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.garvobex.seasdk.btcore.common.util.BuglyHelper;
import com.garvobex.seasdk.share.ShareHelper;
import com.garvobex.seasdk.share.ShareManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareActivity extends Activity implements IWXAPIEventHandler {

    private static final String LOG_TAG = "BtsdkLog_WxShare";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXAPIFactory.createWXAPI(this, ShareHelper.getInstance().getWxAppId(this));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(LOG_TAG, "getType = " + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(LOG_TAG, "onResp getType = " + baseResp.getType() + ", errCode = " + baseResp.errCode
                + ", errStr = " + baseResp.errStr + ", transaction = " + baseResp.transaction);

        // transaction 以场景开头：0 微信好友，否则朋友圈
        int platform = baseResp.transaction.contains("0") ? 3 : 4;

        // 发送消息到微信的响应
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            ShareManager.getInstance().shareSuccess(platform);
        } else {
            BuglyHelper.postShareException(WxShare.SHARE_CHANNEL_WX, "errCode = "
                    + baseResp.errCode + ";errStr = " + baseResp.errStr);
            ShareManager.getInstance().shareFailed(platform);
        }
        finish();
    }
}
