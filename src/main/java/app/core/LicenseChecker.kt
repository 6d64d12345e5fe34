/*
 * Maps a license-check result to a stored licensed flag on PurchaseManager, then announces it
 * through an AdsUnlockedEvent on the default EventBus, but only while
 * AdsConfig.adsInitialUnlockerCheck is false. A persisted boolean preference, set by refresh,
 * makes onCreate post an IndexHolder(11) event instead of that broadcast. onStop detaches the
 * listener from any held LicenseReceiver before unregistering it from the given context.
 */
package app.core

import android.content.Context
import app.event.AdsUnlockedEvent
import app.event.IndexHolder
import app.license.LicenseReceiver
import app.purchase2.PurchaseManager
import app.util.AppUtils
import app.util3.DebugLog
import misc.AdsConfig
import org.greenrobot.eventbus.EventBus
import preferences.BooleanPreference

class LicenseChecker : BaseComponent() {
    var licenseReceiver: LicenseReceiver? = null

    /**
     * Persisted under the key "modificationDetected" and false by default; nothing in this class
     * sets it back to false, so once refresh sets it, every later onCreate takes the IndexHolder
     * branch.
     */
    private var modificationDetected by BooleanPreference("modificationDetected", false)

    /**
     * Request type 0 counts as licensed unless the response code is 561, types 2 and 4 count as
     * unlicensed, and any other type counts as licensed; for example (0, 561) gives false while
     * (3, 561) gives true.
     */
    fun handleLicenseResponse(requestType: Int, responseCode: Int) {
        val licensed = when (requestType) {
            0 -> when (responseCode) {
                561 -> {
                    AppUtils.logVerbose(this, "License check returned NOT_LICENSED")
                    false
                }
                else -> true
            }
            2 -> false
            4 -> false
            else -> true
        }

        // Write out license state
        if (licensed != PurchaseManager.licensedUnlockerPref) {
            PurchaseManager.licensedUnlockerPref = licensed
            broadcastLicenseState()
        } else {
            broadcastLicenseState()
        }
    }

    /*
     * BaseComponent
     */

    override fun refresh() {
        modificationDetected = true
    }

    override fun onCreate(context: Context) {
        if (modificationDetected) {
            EventBus.getDefault().post(IndexHolder(11))
        } else {
            PurchaseManager.fullVersionUnlockPref

            broadcastLicenseState()
        }
    }

    override fun attach(context: Context) {
    }

    override fun onStart(context: Context) {
    }

    override fun onStop(context: Context) {
        licenseReceiver?.let {
            // Remove listener
            it.listener = null

            // unregisterReceiver throws when the receiver is not registered with this context; the
            // error is logged and swallowed so onStop still completes.
            try {
                context.unregisterReceiver(it)
            } catch (ex: Exception) {
                DebugLog.logError("LicenseCheck", ex.message)
            }
        }
    }

    override fun onDestroy(context: Context) {
    }

    companion object {
        // Posts the unlock event only the first time it is called
        @JvmStatic
        fun broadcastLicenseState() {
            if (AdsConfig.adsInitialUnlockerCheck == false) {
                AdsConfig.adsInitialUnlockerCheck = true
                EventBus.getDefault().post(AdsUnlockedEvent())
            }
        }
    }
}
