/*
 * Connects to the store's billing client, starts purchase flows and turns completed purchases into
 * stored entitlements. Purchases reported to onPurchasesUpdated go through processPurchase, which
 * consumes the support products, acknowledges unacknowledged ones and grants the already
 * acknowledged ones through grantEntitlement. Entitlements are flags written through
 * PurchaseManager, followed by events posted on the default EventBus. launchPurchaseFlow needs the
 * cached ProductDetails fields and offerTokens filled first, or it returns 0. A successful launch
 * records pendingPurchaseToken and pendingProductId, which grantEntitlement reads and
 * saveRemoveAdsPlanId clears.
 */
package app.billing2

import android.app.Activity
import android.content.Context
import org.greenrobot.eventbus.EventBus
import app.dispatch3.PurchaseConsumer
import app.event.AdsUnlockedEvent as FullVersionUnlockedEvent
import app.event.MessageEvent
import app.event.PurchaseUpdatedEvent
import app.helpers.LogTagged
import app.helpers.TextUtils2
import app.collections.ListUtils
import app.purchase.DelegatingAdapter
import app.purchase2.PurchaseManager
import app.util.AppUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import prirelor.gmmp.R
import misc.AdsConfig

/**
 * Manages the Google Play Billing Library client and purchases.
 */
class BillingManager(context: Context) : LogTagged {
    companion object {
        /**
         * Posts the unlock event only while AdsConfig.adsInitialCheck is false, and sets the flag
         * before posting. Later grants, such as a full version and a subscription, therefore post
         * nothing until something clears the flag.
         */
        @JvmStatic
        fun notifyFullVersionUnlocked() {
            if (!AdsConfig.adsInitialCheck) {
                AdsConfig.adsInitialCheck = true
                EventBus.getDefault().post(FullVersionUnlockedEvent())
            }
        }
    }

    var connected: Boolean = false
    /**
     * launchPurchaseFlow looks up these cached details by product id. A null entry makes it log a
     * warning and return 0.
     */
    @JvmField var fullVersionProduct: ProductDetails? = null
    @JvmField var supportDev1Product: ProductDetails? = null
    @JvmField var supportDev5Product: ProductDetails? = null
    @JvmField var removeAdsProduct: ProductDetails? = null
    var subscriptionProduct: ProductDetails? = null
    /**
     * Maps a plan id to the offer token that launchPurchaseFlow sets on the product params. A plan
     * id with no entry here launches the flow with no offer token.
     */
    val offerTokens = LinkedHashMap<String, String>()

    /**
     * These hold the planId and productId of the last flow that launched with OK.
     * saveRemoveAdsPlanId resets both to empty, and grantEntitlement treats an empty token as
     * nothing pending.
     */
    var pendingPurchaseToken: String = ""
    var pendingProductId: String = ""

    /**
     * enablePendingPurchases lets pending purchases be reported to the listener; processPurchase
     * ignores them until their state is PURCHASED.
     */
    val billingClient = BillingClient.newBuilder(context)
            .setListener(DelegatingAdapter(this))
            .enablePendingPurchases()
            .build()

    /** The store's purchase updates: each purchase made is processed; other results are ignored. */
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Any non-OK result, such as a cancel or an error, is dropped, and so is a null purchase
        // list.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases?.forEach { processPurchase(it) }
        }
    }

    /**
     * Only the remove-ads subscription stores the plan id and posts PurchaseUpdatedEvent. For
     * every product id the pending fields are cleared, which closes the pending flow.
     */
    fun saveRemoveAdsPlanId(productId: String, planId: String) {
        if (productId == "prirelor.gmmp.subscription.remove_ads") {
            AppUtils.logDebug(this, "checkSaveLastPlanId")
            PurchaseManager.subscriptionPlanPref.setValue(PurchaseManager.propertyRefs[4], planId)
            EventBus.getDefault().post(PurchaseUpdatedEvent())
        }

        pendingPurchaseToken = ""
        pendingProductId = ""
    }

    fun grantEntitlement(productId: String, planId: String) {
        // Product ids not listed here fall through with no effect.
        when (productId) {
            "prirelor.gmmp.iap.remove_ads" -> {
                PurchaseManager.removeAdsPref.setValue(PurchaseManager.propertyRefs[1], true)
                notifyFullVersionUnlocked()
            }
            "prirelor.gmmp.iap.full_version_unlock" -> {
                PurchaseManager.fullVersionUnlockPref.setValue(PurchaseManager.propertyRefs[0], true)
                notifyFullVersionUnlocked()
            }
            "prirelor.gmmp.subscription.remove_ads" -> {
                PurchaseManager.subscribedRemoveAdsPref.setValue(PurchaseManager.propertyRefs[2], true)
                // launchPurchaseFlow later passes this value as the old purchase token, so a new
                // subscription replaces this one.
                PurchaseManager.subscriptionLastPlanId = planId

                // Runs only while a flow launched by this manager is pending. The pending token is
                // stored as the plan id, and that call also clears the pending fields.
                if (pendingPurchaseToken.isNotEmpty()) {
                    saveRemoveAdsPlanId(productId, pendingPurchaseToken)
                }

                notifyFullVersionUnlocked()
            }
            "prirelor.gmmp.iap.support_dev_1", "prirelor.gmmp.iap.support_dev_5" -> {
                // The support products store no flag; they only show the success message.
                MessageEvent.MessageHelper.showDefaultMessage(R.string.message_purchase_success)
            }
        }
    }

    fun processPurchase(purchase: Purchase) {
        // Purchases in any state other than PURCHASED, including pending ones, are skipped
        // entirely.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val isAcknowledged = purchase.isAcknowledged

            // A purchase can hold several products, and each one is handled on its own with the
            // same token.
            for (sku in purchase.products) {
                // The value passed on as the plan id is the purchase token.
                val planId = purchase.purchaseToken

                when {
                    (sku == "prirelor.gmmp.iap.support_dev_1")
                            || (sku == "prirelor.gmmp.iap.support_dev_5") -> {
                        // Support products are consumed whether or not they are acknowledged, so
                        // they can be bought again. PurchaseConsumer receives the product id and
                        // the token.
                        billingClient.consumeAsync(
                                ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build(),
                        PurchaseConsumer(this, sku, planId))
                    }
                    // Non-consumable products that are not yet acknowledged get acknowledged
                    // first, and AcknowledgeListener receives the product id and the token.
                    !isAcknowledged -> {
                        billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build(),
                        AcknowledgeListener(this, sku, planId))
                    }
                    else -> {
                        // Already acknowledged purchases are granted at once, so purchases
                        // reported again re-apply their flags.
                        grantEntitlement(sku, planId)
                    }
                }
            }
        }
    }

    /**
     * Returns 1 when the billing flow was launched, -1 when the product is already owned and 0 on failure.
     */
    fun launchPurchaseFlow(activity: Activity, productId: String, planId: String): Int {
        // Only the full-version product checks a stored flag. The one-time remove-ads product and
        // any unknown id count as owned and return -1 before any lookup; for example, the
        // support_dev_1 id maps to false and goes on to the details lookup.
        val isPurchased = when (productId) {
            "prirelor.gmmp.iap.full_version_unlock" -> PurchaseManager.fullVersionUnlockPref.getValue(PurchaseManager.propertyRefs[0])
            "prirelor.gmmp.iap.remove_ads" -> true
            "prirelor.gmmp.subscription.remove_ads" -> false
            "prirelor.gmmp.iap.support_dev_1" -> false
            "prirelor.gmmp.iap.support_dev_5" -> false
            else -> true
        }

        if (isPurchased) {
            return -1
        }

        // Unknown ids map to null, but they already returned -1 above.
        val productDetails = when (productId) {
                        "prirelor.gmmp.iap.full_version_unlock" -> fullVersionProduct
                        "prirelor.gmmp.iap.remove_ads" -> removeAdsProduct
                        "prirelor.gmmp.subscription.remove_ads" -> subscriptionProduct
                        "prirelor.gmmp.iap.support_dev_1" -> supportDev1Product
            "prirelor.gmmp.iap.support_dev_5" -> supportDev5Product
            else -> null
        }

        if (productDetails == null) {
            AppUtils.logWarning(this,"Product details not found: ${productId}")
            return 0
        }

        // When planId maps to an entry in offerTokens, that token is set on the builder; otherwise
        // the builder is used unchanged.
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .let {
                    TextUtils2.emptyToNull(planId)
                            ?.let(offerTokens::get)
                            ?.let(it::setOfferToken)
                            ?: it
                }
                .let { listOf(it.build()) }

        return BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParams)
                .let {
                    // For the subscription, a stored last plan id turns the purchase into a
                    // replacement of that old token, with no proration. An empty value means a
                    // first subscription, so no update params are set.
                    if (productId == "prirelor.gmmp.subscription.remove_ads") {
                        if (PurchaseManager.subscriptionLastPlanId.isNotEmpty()) {
                            it.setSubscriptionUpdateParams(
                                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                        .setOldPurchaseToken(
                                        PurchaseManager.subscriptionLastPlanId
                                    )
                                        .setSubscriptionReplacementMode(BillingFlowParams
                                            .SubscriptionUpdateParams
                                            .ReplacementMode.WITHOUT_PRORATION)
                                        .build()
                            )
                        } else {
                            it
                        }
                    } else {
                        it
                    }
                }.build().let({
                    // The launch result code is mapped to the method's 1, -1 or 0 contract.
                    val responseCode = billingClient.launchBillingFlow(activity, it)
                                .responseCode

                    when {
                        responseCode ==  BillingClient.BillingResponseCode.OK -> {
                            // These are recorded only on OK, so grantEntitlement can match the
                            // purchase that comes back.
                            pendingPurchaseToken = planId
                            pendingProductId = productId

                            1
                        }
                        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == responseCode -> {
                            // Stores the plan for the subscription and clears the pending fields
                            // before reporting the product as owned.
                            saveRemoveAdsPlanId(productId, planId)

                            -1
                        }
                        else -> 0
                    }
                })
    }
}
