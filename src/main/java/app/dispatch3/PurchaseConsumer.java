package app.dispatch3;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;








import app.billing2.BillingManager;




/**
 * The answer to consuming a purchase: on success the owner (the BillingManager) grants the
 * entitlement of name (the product) and action (the purchase token).
 */
public final class PurchaseConsumer implements ConsumeResponseListener {
    public final Object owner;
    public final Object name;
    public final Object action;

    public PurchaseConsumer(Object obj, Object obj2, Object obj3) {
        this.owner = obj;
        this.name = obj2;
        this.action = obj3;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Entitlement is granted only on an OK response; a null or failed result does nothing.
        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        ((BillingManager)this.owner).grantEntitlement((String)this.name, (String)this.action);
    }
}
