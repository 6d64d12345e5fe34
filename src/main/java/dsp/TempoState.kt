package dsp

import optional.Preference2
import settings.AppPreferences

/** The playback tempo settings: whether a tempo other than normal is on, and the tempo itself (0.5 .. 2.0). */
class TempoState {
    @JvmField
    val boolState: Preference2<Boolean> = AppPreferences.getStore().booleanPreference("player_tempoEnabled", false)

    @JvmField
    val floatState: Preference2<Float> = AppPreferences.getStore().getFloat("player_tempo", 1.0f)
}
