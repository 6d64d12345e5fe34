/*
 * Adapts the equalizer to its preamp view by handing over its DSP together with the decibel range
 * and read flag.
 */
package prirelor.gmmp.views;

import android.content.Context;

import prirelor.gmmp.audio.Equalizer;

/**
 * The preamp slider of the equalizer screen.
 */
public class PreampSlider extends EQPreampView {
    public PreampSlider(Context context, int minDb, int maxDb, Equalizer equalizer, boolean readValues) {
        super(context, minDb, maxDb, equalizer.getDsp(), readValues);
    }
}
