/*
 * Grants an entitlement once a purchase acknowledgement succeeds. The listener keeps the manager,
 * SKU and purchase token, and on an OK result passes them to grantEntitlement. A null result or
 * any other response code returns without granting anything, so a failed acknowledgement leaves
 * the entitlement unchanged.
 */
package app.billing2;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final BillingManager manager;
    public final String sku;
    public final String purchaseToken;

    public AcknowledgeListener(BillingManager manager, String sku, String purchaseToken) {
        this.manager = manager;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        manager.grantEntitlement(sku, purchaseToken);
    }
}
