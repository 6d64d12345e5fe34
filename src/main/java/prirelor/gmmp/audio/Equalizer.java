/*
 * Wraps a DspController for the equalizer screen. getSettings copies the band gains, preamp,
 * balance and preset name into an EqualizerSettings snapshot, and applySettings writes one back,
 * so a state can be saved and restored around edits. The other methods pass straight through to
 * the controller.
 */
package prirelor.gmmp.audio;

import prirelor.gmmp.core.dsp.DspController;

/**
 * The playback service's equalizer as the equalizer screen edits it, on its DspController. The
 * player's own DSP has the extended controls (preamp and balance); Android's equalizer has only
 * the bands.
 */
public class Equalizer {
    private final DspController dsp;

    public Equalizer(DspController dsp) {
        this.dsp = dsp;
    }

    public DspController getDsp() {
        return dsp;
    }

    public int getBandCount() {
        return dsp.getBandCount();
    }

    public boolean hasExtendedControls() {
        // Extended controls depend on the controller's choice of the player's own DSP.
        return dsp.getUseGMDsp();
    }

    public void reset() {
        dsp.reset();
    }

    public void setPreamp(double gainDb) {
        dsp.setPreampGain(gainDb);
    }

    public void setPresetName(String name) {
        dsp.setActivePreset(name);
    }

    public EqualizerSettings getSettings() {
        // One gain for each band the controller has now.
        double[] gains = new double[dsp.getBandCount()];
        for (int i = 0; i < gains.length; i++) {
            gains[i] = dsp.getBandGain(i);
        }
        return new EqualizerSettings(gains, dsp.getPreampGain(), dsp.getBalance(), dsp.getActivePreset());
    }

    public void applySettings(EqualizerSettings settings) {
        if (settings == null) {
            return;
        }
        // Only bands that both sides have are written: a 10-band snapshot on a 5-band controller
        // sets bands 0 to 4, and extra controller bands keep their gains.
        for (int i = 0; i < settings.bandGains.length && i < dsp.getBandCount(); i++) {
            dsp.setBandGain(i, settings.bandGains[i]);
        }
        dsp.setPreampGain(settings.preamp);
        dsp.setBalance(settings.balance);
        // Preamp and balance are always written, but a null preset name leaves the active preset
        // unchanged.
        if (settings.presetName != null) {
            dsp.setActivePreset(settings.presetName);
        }
    }
}
