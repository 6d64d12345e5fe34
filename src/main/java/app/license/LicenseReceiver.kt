package app.license

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.LicenseChecker

/**
 * Receives the answer of a licence check (request type and response code) and hands it to the
 * listener while one is set.
 */
class LicenseReceiver : BroadcastReceiver() {

    var listener: LicenseChecker? = null

    override fun onReceive(context: Context, intent: Intent) {
        listener?.handleLicenseResponse(intent.getIntExtra("requestType", -1), intent.getIntExtra("responseCode", -1))
    }
}
