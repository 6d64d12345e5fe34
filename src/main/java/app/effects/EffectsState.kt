package app.effects

import optional.Preference2
import settings.AppPreferences

/**
 * The stored settings the effects screen edits; the audio engine reads the same preferences.
 * Strengths are 0..1000 (the platform's BassBoost/Virtualizer range), the loudness gain is in
 * millibels, the balance is -1 (left) .. 1 (right), the tempo 0.5 .. 2.0, and the limiter's attack
 * and release are in milliseconds.
 */
class EffectsState {
    private val store = AppPreferences.getStore()

    /** Playback tempo. */
    val sliderEnabled: Preference2<Boolean> = store.booleanPreference("player_tempoEnabled", false)
    val sliderValue: Preference2<Float> = store.getFloat("player_tempo", 1.0f)

    /** Force mono. */
    val toggleEnabled: Preference2<Boolean> = store.booleanPreference("player_forceMono", false)

    /** Limiter. */
    val limiterEnabled: Preference2<Boolean> = store.booleanPreference("dspSettings_limiterEnabled", true)
    val limiterAttack: Preference2<Int> = store.intPreference(0, "dspSettings_attack")
    val limiterRelease: Preference2<Int> = store.intPreference(500, "dspSettings_release")

    /** Virtualizer. */
    val integerSliderEnabled: Preference2<Boolean> = store.booleanPreference("dspSettings_virtualizerEnabled", false)
    val integerSliderValue: Preference2<Int> = store.intPreference(0, "dspSettings_virtualizerStrength")

    /** Balance. */
    val percentSliderEnabled: Preference2<Boolean> = store.booleanPreference("dspSettings_balanceEnabled", true)
    val percentSliderValue: Preference2<Float> = store.getFloat("dspSettings_balance", 0.0f)

    /** Automatic pitch correction when the tempo changes. */
    val settingEnabled: Preference2<Boolean> = store.booleanPreference("player_autoPitchCorrection", true)

    /** Bass boost. */
    val integerPercentEnabled: Preference2<Boolean> = store.booleanPreference("dspSettings_bassBoostEnabled", false)
    val integerPercentValue: Preference2<Int> = store.intPreference(0, "dspSettings_bassBoostStrength")

    /** Loudness enhancer. */
    val decibelEnabled: Preference2<Boolean> = store.booleanPreference("dspSettings_loudnessEnabled", false)
    val decibelValue: Preference2<Int> = store.intPreference(0, "dspSettings_loudnessGain")
}
