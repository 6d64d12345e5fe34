/*
 * Holds the equalizer engine, a readiness flag and three lazily built preference handles. Each
 * handle is created by its supplier's kind 0 only when the lazy value is first read.
 */
package app.callbacks;

import optional.Preference2;

import dsp.EqualizerBase;

import app.support.CommonUtils;

import kotlin.Lazy;

public final class EqualizerState {
    public EqualizerBase equalizer;
    public boolean ready;
    /**
     * The three suppliers' kind 0 give player_eqEnabled, the active DSP preset (default Flat) and
     * player_externalDspEnabled, in that order.
     */
    public final Lazy<Preference2<Boolean>> playerSettings = CommonUtils.newLazyState(new PlayerDefaultsSupplier(0));
    public final Lazy<Preference2<String>> dspSettings = CommonUtils.newLazyState(new DspDefaultsSupplier(0));
    public final Lazy<Preference2<Boolean>> nowPlayingSettings = CommonUtils.newLazyState(new NowPlayingDefaultsSupplier(0));

    public final Preference2<String> getPreset() {
        return this.dspSettings.getValue();
    }
}
