/*
 * Handles the result of a purchases query for one product type, in-app or subscription. Purchased
 * entries that carry one of three recognised product ids go to the manager's processPurchase. When
 * none is found, the stored unlock flags for that product type are cleared through
 * PurchaseManager's preference delegates. A non-OK response returns before any change or
 * notification.
 */
package app.billing2;

import kotlin.reflect.KProperty;
import app.purchase2.PurchaseManager;
import app.util.AppUtils;
import preferences.BooleanPreference;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchasesQueryListener implements PurchasesResponseListener {
    public final String productType;
    public final BillingManager manager;

    public PurchasesQueryListener(BillingManager manager, String productType) {
        this.manager = manager;
        this.productType = productType;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }

        // Set once and never reset, so after the first match every later purchased entry is also
        // passed to processPurchase.
        boolean validPurchasesFound = false;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            // loop through all SKUs of this purchase.
            for (String sku : purchase.getProducts()) {
                if (sku == null) continue;
                switch (sku) {
                    case "prirelor.gmmp.iap.full_version_unlock":
                    case "prirelor.gmmp.iap.remove_ads":
                    case "prirelor.gmmp.subscription.remove_ads":
                        validPurchasesFound = true;
                        break;
                }
            }

            if (validPurchasesFound) {
                manager.processPurchase(purchase);
            }
        }

        // Check for no valid purchases.
        if (!validPurchasesFound) {
            // no valid items were purchased.
            // remove from preferences.
            if (productType.equals(BillingClient.ProductType.INAPP)) {
                // The delegates are picked by position in PurchaseManager.properties: 0 goes with
                // full version and 1 with remove ads here, and 2 and 4 with the subscription
                // below.
                KProperty<Object>[] properties = PurchaseManager.properties;
                KProperty<Object> fullVersionProperty = properties[0];
                BooleanPreference fullVersionUnlocked = PurchaseManager.fullVersionUnlocked;
                // Full version is cleared only when it is currently set, while remove ads below is
                // written false every time.
                if (fullVersionUnlocked.getValue(fullVersionProperty)) {
                    AppUtils.logDebug(manager, "Removing access to Full Version Unlock");
                    fullVersionUnlocked.setValue(properties[0], false);
                }

                AppUtils.logDebug(manager, "Removing access to Remove Ads IAP");
                KProperty<Object> removeAdsProperty = properties[1];
                PurchaseManager.removeAdsUnlocked.setValue(removeAdsProperty, false);
            }

            // Subscription state and its plan are reset together, the plan to an empty string.
            if (productType.equals(BillingClient.ProductType.SUBS)) {
                if (PurchaseManager.isSubscribedRemoveAds()) {
                    AppUtils.logDebug(manager, "Removing access to Remove Ads subscription");
                    KProperty<Object>[] properties = PurchaseManager.properties;
                    KProperty<Object> subscribedProperty = properties[2];
                    PurchaseManager.subscribedRemoveAds.setValue(subscribedProperty, false);
                    KProperty<Object> planProperty = properties[4];
                    PurchaseManager.subscriptionPlan.setValue(planProperty, "");
                }
            }
        }
        // Runs on every OK response, whether or not anything was found or cleared.
        BillingManager.notifyFullVersionUnlocked();
    }
}
