package com.android.billingclient.api;

/** Stand-in for Google Play Billing (see BillingClient). */
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        /**
         * Ignores the item and so do the two setters below, while the library keeps them and
         * requires an item.
         */
        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
