/* Stand-in for the Play billing client's purchase flow parameters (see BillingClient). */
package com.android.billingclient.api;

public class BillingFlowParams {

    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getSku() {
        return sku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            // The type is ignored here; the billing library keeps it in the flow parameters.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
