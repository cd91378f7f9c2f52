package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (see BillingClient): a bought item. One whose payment waits
 * (such as cash) is PENDING until paid.
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mOrderId;
    private final String mPurchaseToken;
    private int mPurchaseState = PurchaseState.PURCHASED;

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
        return mPurchaseState;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + mOrderId + ", token=" + mPurchaseToken + "}";
    }
}
