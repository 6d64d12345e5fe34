package app.callbacks;

import dsp.EqualizerBase;
import optional.Preference2;
import settings.AppPreferences;

/**
 * The equalizer screen's state: the equalizer shown (the latest one the effects posted), whether
 * the screen shows it, and its settings.
 */
public final class EqualizerState {
    public EqualizerBase equalizer;
    public boolean ready;
    /** Whether the equalizer is on (player_eqEnabled). */
    public final Preference2<Boolean> playerSettings = AppPreferences.getStore().booleanPreference("player_eqEnabled", false);
    /** The active preset's name (dspSettings_activePreset). */
    public final Preference2<String> dspSettings = AppPreferences.getStore().stringPreference("dspSettings_activePreset", "Flat");
    /** Whether an external DSP is used (player_externalDspEnabled). */
    public final Preference2<Boolean> nowPlayingSettings = AppPreferences.getStore().booleanPreference("player_externalDspEnabled", false);

    public final Preference2<String> getPreset() {
        return this.dspSettings;
    }
}
