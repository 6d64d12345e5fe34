package app.products

import app.billing2.BillingManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener

/**
 * Keeps the store's answer for the remove-ads subscription: its details, and the offer token of
 * each base plan (launchPurchaseFlow looks the plan up there). The in-app products are answered
 * by ProductDetailsHandler, which also reports the connection to the callback.
 */
class ProductsResponseListener(
    private val billingManager: BillingManager,
    @Suppress("unused") private val callback: (Boolean) -> Unit
) : ProductDetailsResponseListener {

    override fun onProductDetailsResponse(result: BillingResult, productDetailsList: List<ProductDetails>) {
        for (details in productDetailsList) {
            if (details.productId == "prirelor.gmmp.subscription.remove_ads") {
                billingManager.subscriptionProduct = details
                details.subscriptionOfferDetails?.forEach { offer ->
                    billingManager.offerTokens[offer.basePlanId] = offer.offerToken
                }
            }
        }
    }
}
