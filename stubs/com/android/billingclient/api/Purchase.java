package com.android.billingclient.api;

/** Stand-in for Google Play Billing (see BillingClient): a bought item. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String mOrderId;
    private final String mPurchaseToken;

    Purchase(String orderId, String purchaseToken) {
        mOrderId = orderId;
        mPurchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + mOrderId + ", token=" + mPurchaseToken + "}";
    }
}
