package dsp

import optional.Preference2
import settings.AppPreferences

/**
 * The limiter setting the DSP side reads when it applies a new attack time: the stored release
 * time in milliseconds (dspSettings_release, 500 by default, the preference the effects screen
 * edits), opened on first use.
 */
class LimiterProvider {
    val releaseTimePreference: Lazy<Preference2<Int>> = lazy {
        AppPreferences.getStore().intPreference(500, "dspSettings_release")
    }
}
