/*
 * Saves the current settings of an EqualizerBase as a .eq preset file through PresetFileIo.
 * getPresetDirectory picks the folder, and savePreset copies the name, preamp and every band level
 * into the file, reporting success as a boolean.
 */
package app.equalizer.presets;

import app.helpers.LogTagged;

import android.content.Context;

import logging.LogUtils;

import app.storage.MediaPaths;
import app.storage.StorageLocation;

import audio.effects.EqualizerEffect;

import dsp.EqualizerBase;

import java.io.File;

public final class PresetSaver implements LogTagged {
    public final EqualizerBase preset;

    public PresetSaver(EqualizerBase preset) {
        this.preset = preset;
    }

    public final String getPresetDirectory() {
        Context context;

        // An EqualizerEffect saves into one shared folder; any other equalizer with 10 bands saves
        // under the EQ_PRESET path plus 10bands/, where generateFixedPresets also writes its
        // 10-band files.
        if (this.preset instanceof EqualizerEffect) {
            context = MediaPaths.appContext;

            return MediaPaths.pathFor(StorageLocation.ANDROID_EQ_PRESET);
        } else {
            context = MediaPaths.appContext;

            String base = MediaPaths.pathFor(StorageLocation.EQ_PRESET);
            return base + this.preset.getBandCount() + "bands/";
        }
    }

    @Override
    public final String getLogTag() {
        return DefaultImpls.getLogTag(this);
    }

    public final boolean savePreset(String presetName) {
        EqualizerBase dspPreset = this.preset;

        try {
            // The preset name becomes the file name, so an existing preset with that name is
            // overwritten.
            File file = new File(getPresetDirectory(), presetName.concat(".eq"));
            PresetFileIo presetFile = new PresetFileIo();
            presetFile.name = presetName;
            presetFile.preamp = dspPreset.getPreamp();

            int totalBands = dspPreset.getBandCount();

            // Band levels are read by index from 0 up to getBandCount() minus 1, so the file keeps
            // the equalizer's band order.
            for (int i = 0; i < totalBands; i++) {
                presetFile.bands.add(dspPreset.getBandLevel(i));
            }

            presetFile.write(file);
            return true;
        } catch (Exception e) {
            LogUtils.logError(this, "Cannot save preset file: ".concat(presetName), e);
            return false;
        }
    }
}
