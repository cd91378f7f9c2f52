/*
 * A WebView that configures itself on creation: cookies, DOM storage, JavaScript, cache-first
 * loading and a wide viewport. It also adds a JavaScript bridge object and an SSL error handler
 * that asks the user but cancels the load either way. Each of the four constructors passes its
 * arguments to WebView, stores the Context and then calls the same setup.
 */
package com.garvobex.onesdk.frame.ui.customer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvobex.sdk.util.BtsdkLog;
import com.garvobex.sdk.util.ResourceUtil;

public class CustomerWebView extends WebView {

    /**
     * Kept so that setup can read the application's debuggable flag.
     */
    private Context mContext;
    public CustomerWebView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public CustomerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public CustomerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomerWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init();
    }

    /**
     * Must run after mContext is set, since the debugging check at the end reads it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = this.getSettings();
        //启用应用缓存
        settings.setAppCacheEnabled(true);
        //启用DOM存储
        settings.setDomStorageEnabled(true);
        //设置 缓存模式
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //开启cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager is one instance for the whole process, so this turns on cookie acceptance
        // for every WebView in the app, not just this one.
        cookieManager.setAcceptCookie(true);
        //支持javascript
        settings.setJavaScriptEnabled(true);
        //支持自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持viewport并按概览模式加载
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The bridge is given this WebView and is exposed to page scripts as the global object
        // nativeBridge.
        CustomerServiceJs customerServiceJs = new CustomerServiceJs();
        customerServiceJs.setWebView(this); //注入WebView
        addJavascriptInterface(customerServiceJs, "nativeBridge");
        // The confirm and cancel buttons both call handler.cancel(), so a page with a certificate
        // error is never loaded; the dialog only informs the user. Its string ids are looked up by
        // resource name.
        this.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                BtsdkLog.e("WebViewClient onReceivedSslError :" + error.toString());
                int bt_ssl_error = ResourceUtil.getStringId(view.getContext(), "bt_ssl_error");
                int bt_btn_confirm = ResourceUtil.getStringId(view.getContext(), "bt_btn_confirm");
                int bt_btn_cancel = ResourceUtil.getStringId(view.getContext(), "bt_btn_cancel");

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setMessage(bt_ssl_error);
                builder.setPositiveButton(bt_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(bt_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // The static setter turns on remote inspection for all WebViews in the process, and only
        // when the app is built debuggable on API 19 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                setWebContentsDebuggingEnabled(true);
            }
        }
    }

}
