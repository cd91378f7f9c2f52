package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (see BillingClient). */
public class SkuDetailsParams {
    List<String> mSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            mParams.mSkus = skus;
            return this;
        }

        /**
         * Ignores the type, while the library keeps it and requires one.
         */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
