/*
 * Reacts when MainActivity's consent form is dismissed; in mode 0 a form error's message is shown
 * as a toast.
 */
package app.callbacks2;

import misc.AdsConfig;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import app.util.AppUtils;

import prirelor.gmmp.ui.main.MainActivity;

public final class ResultListener implements ConsentForm.OnConsentFormDismissedListener {
    public final MainActivity activity;
    public final int mode;

    public ResultListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onConsentFormDismissed(FormError result) {
        if (mode != 0) {
            activity.getApplicationContext();
            AdsConfig.INSTANCE.getClass();
        } else if (result != null) {
            // A null FormError means the form closed without an error, so nothing is shown.
            AppUtils.toast(activity, result.getMessage(), null, 2);
        }
    }
}
