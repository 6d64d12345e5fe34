// Stand-in for Google Play Billing (com.android.billingclient): listener interface.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, java.util.List<ProductDetails> productDetailsList);
}
