package com.android.billingclient.api;

/** Stand-in for Google Play Billing (see BillingClient): an item on sale. */
public class SkuDetails {
    private final String mSku;

    SkuDetails(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + mSku + "}";
    }
}
