package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Billing's client, whose real one binds to the Play Store app, absent
 * here. It keeps only what GoogleBillingManager calls, and answers on the main thread as the real
 * one does. As on a device, setup succeeds only with the Play Store app installed, and a client
 * not set up answers SERVICE_DISCONNECTED. It answers unpaid: a launched flow ends in
 * USER_CANCELED. Paid is a switch that only test code sets; then a flow buys the item, and the
 * purchase stays owned until it is consumed.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static boolean sPaid;
    private static int sOrderCount;
    /** The account's purchases not yet consumed, by token. */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public void startConnection(BillingClientStateListener listener) {
        int code = BillingResponseCode.OK;
        try {
            mContext.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            code = BillingResponseCode.BILLING_UNAVAILABLE;
        }
        BillingResult setup = result(code);
        mHandler.post(() -> {
            mReady = setup.getResponseCode() == BillingResponseCode.OK;
            listener.onBillingSetupFinished(setup);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!mReady) {
            mHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.mSkus) {
            if (!TextUtils.isEmpty(sku)) {
                details.add(new SkuDetails(sku));
            }
        }
        mHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (sPaid) {
            int order = ++sOrderCount;
            Purchase purchase = new Purchase("GPA.0000-" + order, "token-" + order);
            sOwned.put(purchase.getPurchaseToken(), purchase);
            mHandler.post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        } else {
            mHandler.post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = !mReady ? BillingResponseCode.SERVICE_DISCONNECTED
                : sOwned.remove(params.mPurchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mHandler.post(() -> listener.onConsumeResponse(result(code), params.mPurchaseToken));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = mReady ? new ArrayList<>(sOwned.values()) : new ArrayList<>();
        int code = mReady ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        mHandler.post(() -> listener.onQueryPurchasesResponse(result(code), owned));
    }
}
