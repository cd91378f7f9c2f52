package com.android.billingclient.api;

/** Stand-in for Google Play Billing (see BillingClient). */
public class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    /**
     * Unlike the real library class, there is no newBuilder(); only this package-private
     * constructor makes results.
     */
    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }
}
