package com.garvobex.googlepay.google;

import com.android.billingclient.api.Purchase;

/**
 * The game's answer to a purchase.
 */
public interface GooglePayListener {
    void onCancel();

    void onFail(String msg);

    /**
     * The purchase is paid and consumed.
     */
    void onPurchaseSuccess(Purchase purchase);

    /**
     * Consuming the purchase failed; it is tried again later.
     */
    void onPurchaseFail(Purchase purchase);
}
