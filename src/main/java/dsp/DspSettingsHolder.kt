package dsp

import optional.Preference2
import optional.PreferenceStore
import settings.AppPreferences

/**
 * Holds whether the DSP's stereo balance is applied (dspSettings_balanceEnabled, on by default);
 * the preference is made on first use.
 */
class DspSettingsHolder {
    @JvmField
    val balanceFlow: Lazy<Preference2<Boolean>> = lazy {
        PreferenceStore(AppPreferences.sharedPreferences()).booleanPreference("dspSettings_balanceEnabled", true)
    }
}
