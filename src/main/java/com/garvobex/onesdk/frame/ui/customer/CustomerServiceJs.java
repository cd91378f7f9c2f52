/*
 * Holds the WebView that the customer-service page's bridge object is tied to.
 */
package com.garvobex.onesdk.frame.ui.customer;

import android.webkit.WebView;

/**
 * The customer-service page's "nativeBridge" object.
 */
public class CustomerServiceJs {
    private WebView mWebView;

    public void setWebView(WebView webView) {
        mWebView = webView;
    }
}
