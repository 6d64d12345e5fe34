/*
 * Another multi-role adapter whose two untyped fields are cast differently in each method. The
 * supplier queries a ResourceWorker's store, and the condition compares values against a threshold
 * using a NaturalOrderComparator. The billing listener records fetched product details on a
 * BillingManager, publishes three display prices to PurchasePreference, and then calls the stored
 * Kotlin function with true. Callers must pass field objects that match the method that will run.
 */
package app.purchase;

import app.scheduling.ResourceWorker;

import app.functions.Callback;

import app.functional.Condition;

import app.billing2.BillingManager;

import app.resource.Resource;

import callback.Provider;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import prirelor.gmmp.ui.settings.preference.PurchasePreference;

import java.util.List;

public final class ProductDetailsHandler implements Condition, Provider.Supplier, ProductDetailsResponseListener {
    public final Object owner;
    public final Object value;

    public ProductDetailsHandler(Object obj, Object obj2) {
        this.owner = obj;
        this.value = obj2;
    }

    @Override
    public final Object get() {
        // Returns whatever the worker's store holds for the resource stored in value.
        return ((ResourceWorker) this.owner).store.query((Resource) this.value);
    }

    @Override
    public final boolean test(Object value) {
        // The test passes when the argument is at or above the stored value: with a stored value
        // of 5, test(7) and test(5) pass and test(3) fails.
        return ((NaturalOrderComparator) this.owner).compare(value, this.value) >= 0;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Product IDs are matched exactly and unknown IDs are ignored. Any field whose product is
        // absent from this list keeps the value it already held.
        for (ProductDetails productDetails : productDetailsList) {
            switch (productDetails.getProductId()) {
                case "prirelor.gmmp.iap.remove_ads":
                    ((BillingManager) this.owner).removeAdsProduct = productDetails;
                    break;
                case "prirelor.gmmp.iap.support_dev_1":
                    ((BillingManager) this.owner).supportDev1Product = productDetails;
                    break;
                case "prirelor.gmmp.iap.support_dev_5":
                    ((BillingManager) this.owner).supportDev5Product = productDetails;
                    break;
                case "prirelor.gmmp.iap.full_version_unlock":
                    ((BillingManager) this.owner).fullVersionProduct = productDetails;
                    break;
            }
        }

        // Each price is the one-time offer's formatted price, or an empty string when the product,
        // its one-time offer or that formatted price is missing. The full-version product gets no
        // price here.
        ProductDetails productDetails1 = ((BillingManager) this.owner).supportDev1Product;
        PurchasePreference.supportDev1Price =
                productDetails1 != null &&
                        productDetails1.getOneTimePurchaseOfferDetails() != null &&
                        productDetails1.getOneTimePurchaseOfferDetails().getFormattedPrice() != null ? productDetails1.getOneTimePurchaseOfferDetails().getFormattedPrice() : "";

        ProductDetails productDetails5 = ((BillingManager) this.owner).supportDev5Product;
        PurchasePreference.supportDev5Price =
                productDetails5 != null &&
                        productDetails5.getOneTimePurchaseOfferDetails() != null && productDetails5.getOneTimePurchaseOfferDetails().getFormattedPrice() != null ? productDetails5.getOneTimePurchaseOfferDetails().getFormattedPrice() : "";

        ProductDetails productDetailsRa = ((BillingManager) this.owner).removeAdsProduct;
        PurchasePreference.removeAdsPrice =
                productDetailsRa != null &&
                        productDetailsRa.getOneTimePurchaseOfferDetails() != null && productDetailsRa.getOneTimePurchaseOfferDetails().getFormattedPrice() != null ? productDetailsRa.getOneTimePurchaseOfferDetails().getFormattedPrice() : "";

        ((kotlin.jvm.functions.Function1) this.value).invoke(true);
    }
}
