package dsp

import app.folderbrowser.DefaultPrefsThird

/**
 * Holds the stereo balance setting of the DSP (dspSettings_balance, centred 0.0 by default); the
 * preference is made on first use.
 */
class PreferenceHolder {
    val preference: Lazy<Any?> = lazy(DefaultPrefsThird(6))
}
