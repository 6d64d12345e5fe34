// Stand-in for Google's User Messaging Platform (com.google.android.ump, not served): the consent
// state. Without the SDK no consent is required and no privacy options form exists.
package com.google.android.ump;

public interface ConsentInformation {
    int getConsentStatus();

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
