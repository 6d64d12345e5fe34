package app.callbacks2

import app.util.AppUtils
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

/**
 * Called when a consent form the main screen opened is closed; kind picks the action.
 * Kind 0: the target is the main activity; an error of the form is logged against it.
 */
class ConsentFormCallback(private val target: Any, private val kind: Int) : ConsentForm.OnConsentFormDismissedListener {

    override fun onConsentFormDismissed(formError: FormError?) {
        when (kind) {
            0 -> if (formError != null) {
                AppUtils.logWarning(target, "UMP error showing the privacy options form: " + formError.message)
            }
        }
    }
}
