// Stand-in for Google Play Billing (com.android.billingclient): there is no store here, so the
// client connects, finds no products and no purchases (the app stays unpaid), and can't buy.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public abstract class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The listener is never called, and none is required; Play Billing's build throws without
         * one, and its client talks to the Play Store.
         */
        public BillingClient build() {
            return new NoStoreClient();
        }
    }

    /** Connects at once; every query answers OK with nothing; buying is unavailable. */
    private static final class NoStoreClient extends BillingClient {
        private boolean ready;

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            ready = true;
            // Setup finishes inside this call, where Play Billing answers later, after binding to
            // its service.
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            // Every lookup answers OK with an empty list, whatever was asked for.
            listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), Collections.emptyList());
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), Collections.emptyList());
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No store"), params.getPurchaseToken());
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No store"));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // No purchase screen is ever shown.
            return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No store");
        }
    }
}
