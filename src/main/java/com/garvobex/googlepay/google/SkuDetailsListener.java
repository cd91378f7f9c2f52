/*
 * Callback receiving a billing response code and a product details list that may be null.
 */
package com.garvobex.googlepay.google;

import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsListener {
    void onResponse(int responseCode, @Nullable List<SkuDetails> skuDetailsList);
}
