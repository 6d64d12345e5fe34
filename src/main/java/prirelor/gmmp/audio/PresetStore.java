package prirelor.gmmp.audio;

import prirelor.gmmp.core.dsp.DspEQPreset;

import java.io.File;

/**
 * Equalizer preset files: saved from an equalizer, found by name (per band count for the
 * player's DSP, one folder for Android's equalizer).
 */
public class PresetStore {
    private final Equalizer equalizer;

    public PresetStore(Equalizer equalizer) {
        this.equalizer = equalizer;
    }

    public boolean save(String path, String presetName) {
        return new DspEQPreset(equalizer.getDsp()).save(path, presetName);
    }

    public static String getPath(String presetName, int bandCount) {
        return DspEQPreset.getPresetFilename(presetName, bandCount);
    }

    public static String getPath(String presetName) {
        return DspEQPreset.getAndroidEQPresetFilename(presetName);
    }

    public static boolean exists(String presetName, int bandCount) {
        return new File(getPath(presetName, bandCount)).exists();
    }
}
