// Stand-in for Google Play Billing (com.android.billingclient): listener interface.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
