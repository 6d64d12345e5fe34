package app.purchase2

import android.app.Activity
import android.content.Context
import app.billing2.BillingHolder
import app.billing2.RestoreCallback
import kotlin.reflect.KProperty
import preferences.BooleanPreference
import preferences.StringPreference
import prirelor.gmmp.util.Logger
import settings.AppPreferences

/**
 * What the user has bought, as the billing code last saw it, kept in the settings: the full
 * version, the removal of ads (bought once or as a subscription, with its plan) and whether the
 * separate unlocker app holds a valid licence. Nothing is unlocked until the store says it was
 * bought (the billing stand-in answers that nothing was).
 *
 * The stored values are read and written through their preference objects, which take a
 * property reference they do not use ([propertyRefs]).
 */
object PurchaseManager {
    @JvmField
    val instance: PurchaseManager = this

    /** Passed to the preference objects' getValue/setValue, which ignore it. */
    @JvmField
    val propertyRefs: Array<KProperty<Any?>?> = arrayOfNulls(5)

    @JvmField
    val properties: Array<KProperty<Any?>?> = propertyRefs

    @JvmField
    val fullVersionUnlockPref = BooleanPreference("purchase_fullVersionUnlocked", false)

    @JvmField
    val fullVersionUnlocked: BooleanPreference = fullVersionUnlockPref

    @JvmField
    val removeAdsPref = BooleanPreference("purchase_removeAdsUnlocked", false)

    @JvmField
    val removeAdsUnlocked: BooleanPreference = removeAdsPref

    @JvmField
    val subscribedRemoveAdsPref = BooleanPreference("purchase_subscribedRemoveAds", false)

    @JvmField
    val subscribedRemoveAds: BooleanPreference = subscribedRemoveAdsPref

    /** The plan of the remove-ads subscription ("" when there is none). */
    @JvmField
    val subscriptionPlanPref = StringPreference("purchase_subscriptionPlan", "")

    @JvmField
    val subscriptionPlan: StringPreference = subscriptionPlanPref

    /** The plan chosen in the last subscription purchase ("" when none). */
    var subscriptionLastPlanId: String
        get() = AppPreferences.sharedPreferences().getString("purchase_subscriptionLastPlanId", "") ?: ""
        set(value) = AppPreferences.sharedPreferences().edit().putString("purchase_subscriptionLastPlanId", value).apply()

    /** Whether the licence check found a valid unlocker app (written by the licence checker). */
    var licensedUnlockerPref: Boolean
        get() = AppPreferences.sharedPreferences().getBoolean("purchase_licensedUnlocker", false)
        set(value) = AppPreferences.sharedPreferences().edit().putBoolean("purchase_licensedUnlocker", value).apply()

    @JvmStatic
    fun isSubscribedRemoveAds(): Boolean = subscribedRemoveAdsPref.getValue(propertyRefs[2])

    /** Whether the unlocker app's licence was found valid by the last licence check. */
    @JvmStatic
    fun isGooglePlayLibraryLicenseValid(context: Context): Boolean = licensedUnlockerPref

    /**
     * Starts the store's purchase flow for the product (and subscription plan, "" for none) with
     * the shared billing connection; RestoreCallback shows the store's answer when no flow opens
     * (not connected, nothing to buy, or already owned). Without a billing manager nothing starts.
     */
    @JvmStatic
    fun launchPurchase(activity: Activity, productId: String, planId: String) {
        val billing = BillingHolder.instance
        if (billing == null) {
            Logger.warn("PurchaseManager", "No billing connection; cannot buy $productId")
            return
        }
        RestoreCallback(billing, activity, productId, planId).invoke(billing.connected)
    }

    @JvmStatic
    fun startPurchase(activity: Activity, productId: String, planId: String) = launchPurchase(activity, productId, planId)
}
