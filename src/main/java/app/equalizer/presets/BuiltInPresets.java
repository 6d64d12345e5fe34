/*
 * Holds the built-in equalizer presets and static helpers that resample a table of base gains into
 * .eq preset files. interpolateGain maps one frequency onto that table, whose entries sit one
 * octave apart. savePresetFromCurve samples arbitrary frequencies, centers the result around zero
 * and writes one file to the ANDROID_EQ_PRESET directory, while generateFixedPresets writes one
 * file for each band count from 2 to 10 under the EQ_PRESET directory. Both write through
 * PresetFileIo, which defines the file layout.
 */
package app.equalizer.presets;


import prirelor.gmmp.R;
import app.helpers.LogTagged;

import android.content.Context;

import app.storage.MediaPaths;
import app.storage.StorageLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.collections.ArrayUtils;
import collections.CollectionUtils;

public final class BuiltInPresets implements LogTagged {
    /**
     * Seventeen entries, each pairing a display name with a string resource and an array resource.
     */
    public final List<DspPreset> presets = ArrayUtils.asList(new DspPreset[]{
            new DspPreset("Flat", R.string.preset_entry_flat, R.array.DSP_PREBUILT_FLAT),
            new DspPreset("Rock", R.string.preset_entry_rock, R.array.DSP_PREBUILT_ROCK),
            new DspPreset("Pop", R.string.preset_entry_pop, R.array.DSP_PREBUILT_POP),
            new DspPreset("Dance", R.string.preset_entry_dance, R.array.DSP_PREBUILT_DANCE),
            new DspPreset("Bass Boost", R.string.preset_entry_bass_boost, R.array.DSP_PREBUILT_BASS_BOOST),
            new DspPreset("Mid Boost", R.string.preset_entry_mid_boost, R.array.DSP_PREBUILT_MID_BOOST),
            new DspPreset("High Boost", R.string.preset_entry_high_boost, R.array.DSP_PREBUILT_HIGH_BOOST),
            new DspPreset("Live", R.string.preset_entry_live, R.array.DSP_PREBUILT_LIVE),
            new DspPreset("Bass Max", R.string.preset_entry_bass_max, R.array.DSP_PREBUILT_BASS_MAX),
            new DspPreset("Bass & Treble", R.string.preset_entry_bass_and_treble, R.array.DSP_PREBUILT_BASS_AND_TREBLE),
            new DspPreset("Classical", R.string.preset_entry_classical, R.array.DSP_PREBUILT_CLASSICAL),
            new DspPreset("Techno", R.string.preset_entry_techno, R.array.DSP_PREBUILT_TECHNO),
            new DspPreset("Club", R.string.preset_entry_club, R.array.DSP_PREBUILT_CLUB),
            new DspPreset("Reggae", R.string.preset_entry_reggae, R.array.DSP_PREBUILT_REGGAE),
            new DspPreset("Soft", R.string.preset_entry_soft, R.array.DSP_PREBUILT_SOFT),
            new DspPreset("Rap", R.string.preset_entry_rap, R.array.DSP_PREBUILT_RAP),
            new DspPreset("Metal", R.string.preset_entry_metal, R.array.DSP_PREBUILT_METAL)
    });

    public BuiltInPresets(int flags) {
    }

    /**
     * Each frequency in curve yields one band, so the written preset has as many bands as curve
     * has entries.
     */
    public static void savePresetFromCurve(String name, double preamp, double[] basePresetGains, ArrayList<Double> curve) {
        ArrayList<Double> mapped = new ArrayList<>(CollectionUtils.capacityOf(curve));

        for (double x : curve) {
            mapped.add(interpolateGain(x, basePresetGains));
        }

        // The curve must hold at least one frequency, since the midpoint below unboxes both the
        // minimum and the maximum.
        Iterator<Double> minIterator = mapped.iterator();
        Double minOrNull = null;

        if (minIterator.hasNext()) {
            double min = minIterator.next();

            while (minIterator.hasNext()) {
                min = Math.min(min, minIterator.next());
            }

            minOrNull = min;
        }

        Iterator<Double> maxIterator = mapped.iterator();
        Double maxOrNull = null;

        if (maxIterator.hasNext()) {
            double max = maxIterator.next();

            while (maxIterator.hasNext()) {
                max = Math.max(max, maxIterator.next());
            }

            maxOrNull = max;
        }

        PresetFileIo preset = new PresetFileIo();
        preset.name = name;
        preset.preamp = preamp;

        // Subtracting the midpoint of the range centers the bands on zero: mapped gains of -2 and
        // 6 give offset 2 and stored bands of -4 and 4.
        double offset = (minOrNull + maxOrNull) / 2.0;

        ArrayList<Double> destBands = preset.bands;

        for (double x : mapped) {
            destBands.add(x - offset);
        }

        Context context = MediaPaths.appContext;

        // The file is named after the preset, so saving the same name again overwrites it.
        String path = MediaPaths.pathFor(StorageLocation.ANDROID_EQ_PRESET);
        preset.write(new File(path, name.concat(".eq")));
    }

    public static void generateFixedPresets(String name, double preamp, double[] basePresetGains) {
        // Band counts 2 through 10 inclusive produce nine files, one per count.
        for (int bandCount = 2; bandCount < 11; bandCount++) {
            double[] samples = new double[bandCount];

            for (int i = 0; i < bandCount; i++) {
                if (bandCount <= 3) {
                    // With two or three bands the first band takes the mean of the first two base
                    // gains instead of sampling a center frequency.
                    if (i + 1 == 1) {
                        samples[i] = (basePresetGains[0] + basePresetGains[1]) / 2.0;
                    } else {
                        // Other bands sample at the center frequency of band i+1 for this band
                        // count, taken from the DspEffect state stored under stateKey.
                        samples[i] = interpolateGain(dsp.DspEffect.states.get(dsp.DspEffect.stateKey).centerFrequency(i + 1, bandCount), basePresetGains);
                    }
                } else {
                    samples[i] = interpolateGain(dsp.DspEffect.states.get(dsp.DspEffect.stateKey).centerFrequency(i + 1, bandCount), basePresetGains);
                }

                // Gains smaller than 0.5 in either direction are snapped to exactly 0.
                if (Math.abs(samples[i]) < 0.5) {
                    samples[i] = 0.0;
                }
            }

            PresetFileIo preset = new PresetFileIo();
            preset.name = name;
            preset.preamp = preamp;

            ArrayList<Double> destBands = preset.bands;

            for (double value : samples) {
                if (Math.abs(value) < 0.5) {
                    value = 0.0;
                }

                destBands.add(value);
            }

            Context context = MediaPaths.appContext;

            String base = MediaPaths.pathFor(StorageLocation.EQ_PRESET);
            // For bandCount 5 the folder is the EQ_PRESET path followed by 5bands/, the same
            // folder PresetSaver uses for a 5-band equalizer.
            String path = base + bandCount + "bands/";
            preset.write(new File(path, name.concat(".eq")));
        }
    }

    // Linearly interpolates the gain between the two octave bins around the frequency
    public static double interpolateGain(double frequency, double[] basePresetGains) {
        int exponent = 31;
        // Subtracting 1 first makes an exact power of two fall at the top of the lower octave: 64
        // gives (int) 63, 26 leading zeros, a 32 to 64 bin and factor 1, so it returns
        // basePresetGains[1] exactly.
        int leadingZeros = Integer.numberOfLeadingZeros((int) (frequency - 1));
        double leftBinFreq = Math.pow(2.0, exponent - leadingZeros);
        double rightBinFreq = Math.pow(2.0, exponent - leadingZeros + 1);
        // For 100 Hz: 99 has 25 leading zeros, so the bin is 64 to 128 and the factor is 36 / 64 =
        // 0.5625.
        double factor = (frequency - leftBinFreq) / (rightBinFreq - leftBinFreq);
        // Index k stands for 2^(k+5) Hz, so 100 Hz blends entries 1 and 2; below 33 Hz the index
        // is clamped to 1, which blends entries 0 and 1.
        int rightIdx = Math.max(27 - leadingZeros, 1);
        return basePresetGains[rightIdx - 1] + (basePresetGains[rightIdx] - basePresetGains[rightIdx - 1]) * factor;
    }

    @Override
    public final String getLogTag() {
        return LogTagged.DefaultImpls.getLogTag(this);
    }
}
