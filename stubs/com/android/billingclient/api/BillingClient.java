/*
 * Stand-in for the Play billing client, which no registry here serves. No store runs here: the
 * connection answers OK at once, and a purchase flow answers unpaid (USER_CANCELED, no purchase),
 * unless a test's own call to ownForTest has made it own that SKU: then the flow answers
 * ITEM_ALREADY_OWNED and queryPurchases lists it. Only the members the app calls are here.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Set<String> owned = new LinkedHashSet<>();

    /** For tests only: makes this stand-in own the SKU, as if it had been bought before. */
    public static void ownForTest(String sku) {
        owned.add(sku);
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int response = owned.contains(params.getSku())
                ? BillingResponse.ITEM_ALREADY_OWNED : BillingResponse.USER_CANCELED;
        // Unlike the Play billing library, which reports the result later, once its purchase
        // screen closes, this stub calls the listener before returning and always passes a null
        // purchase list.
        listener.onPurchasesUpdated(response, null);
        return response;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned) {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(purchases);
    }
}
