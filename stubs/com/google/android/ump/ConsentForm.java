// Stand-in for Google's User Messaging Platform (com.google.android.ump, not served): the consent
// form's dismissal callback.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
