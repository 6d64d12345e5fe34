package dsp

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import optional.Preference2
import settings.AppPreferences

/**
 * The limiter setting that goes with a level change: the attack time in ms (dspSettings_attack,
 * 0 by default, the preference the effects screen edits), held in a state whose value is the preference.
 */
class DspSettings {
    val maxLevelState: StateFlow<Preference2<Int>> =
        MutableStateFlow(AppPreferences.getStore().preference("dspSettings_attack", 0))
}
