package app.ads.view

import android.content.res.Configuration
import android.util.Size
import app.purchase2.PurchaseManager
import app.viewmodel.BaseAdViewModel

/**
 * The banner of the main screen. loadAd shows it in adView unless the ads were removed (full
 * version, ad removal bought or subscribed); the main presenter stops and removes it when the ad
 * configuration changes.
 */
class AdPresenter(val adView: AdView2) : BaseAdViewModel() {

    fun loadAd() {
        val purchases = PurchaseManager
        if (purchases.fullVersionUnlockPref.getValue(null)
            || purchases.removeAdsPref.getValue(null)
            || purchases.isSubscribedRemoveAds()) {
            adView.hideAds()
            return
        }
        val resources = adView.hostContext.resources
        val metrics = resources.displayMetrics
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        adView.showAds(false, Size(metrics.widthPixels, metrics.heightPixels), landscape)
    }
}
