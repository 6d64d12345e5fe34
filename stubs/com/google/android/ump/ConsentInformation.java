// Stand-in for Google's User Messaging Platform (com.google.android.ump, not served): the consent
// state. Without the SDK no consent is required and no privacy options form exists; asking for an
// update reaches no consent service, so it fails at once.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    int getConsentStatus();

    default void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onFailure.onConsentInfoUpdateFailure(new FormError(2, "No consent service is reachable"));
    }

    /** Ads may be requested once consent is not required (1) or obtained (3). */
    default boolean canRequestAds() {
        return getConsentStatus() == 1 || getConsentStatus() == 3;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
