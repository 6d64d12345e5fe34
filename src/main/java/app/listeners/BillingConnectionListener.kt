package app.listeners

import app.billing2.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Connection listener of the billing client: tells onConnected whether the connection is up.
 */
class BillingConnectionListener(val manager: BillingManager, val onConnected: (Boolean) -> Unit) : BillingClientStateListener {
    override fun onBillingSetupFinished(result: BillingResult) {
        onConnected(result.responseCode == BillingClient.BillingResponseCode.OK)
    }

    override fun onBillingServiceDisconnected() {
        onConnected(false)
    }
}
