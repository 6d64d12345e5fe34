package misc

import android.app.Activity
import app.helpers.LogTagged
import app.events.EventSubscriber
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import preferences.BooleanPreference
import preferences.LongConfigPreference
import preferences.LongPreference
import remoteconfig.StringConfigValue

/**
 * The first four values come from remote config; the rest are stored preferences, defaulting to
 * false and 0.
 */
object AdsConfig : LogTagged, EventSubscriber {
    val bannerAdUnitId: String by StringConfigValue("gmmp_banner_unit")
    val appOpenAdUnitId: String by StringConfigValue("gmmp_app_open_unit")
    val nativeAdUnitId: String by StringConfigValue("gmmp_native_ad_unit")
    val openAdCooldownMin: Long by LongConfigPreference("gmmp_app_open_cooldown_min")
    var adsInitialCheck: Boolean by BooleanPreference("about_ic", false)
    var adsInitialUnlockerCheck: Boolean by BooleanPreference("about_iuc", false)
    var lastOpenAdShowTime: Long by LongPreference("about_aolst", 0L)
    val nativeAdCache = NativeAdCache()

    /**
     * Asks the consent platform for the user's consent before any ad loads: its form shows when
     * one is required, and a failed request goes to AppCallbacks (logged). The ads load once the
     * consent known allows requesting them (given before, or none needed).
     */
    fun requestConsent(activity: Activity, loadAds: () -> Unit) {
        val consent = UserMessagingPlatform.getConsentInformation(activity)
        consent.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { if (consent.canRequestAds()) loadAds() }
        }, AppCallbacks())
        if (consent.canRequestAds()) loadAds()
    }
}
