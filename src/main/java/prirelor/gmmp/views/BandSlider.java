/*
 * Adapts the equalizer to its band view by passing its DSP along with the band's index, decibel
 * range and flags.
 */
package prirelor.gmmp.views;

import android.content.Context;

import prirelor.gmmp.audio.Equalizer;

/**
 * One band's slider of the equalizer screen.
 */
public class BandSlider extends EQBandView {
    public BandSlider(Context context, int band, int minDb, int maxDb, Equalizer equalizer, boolean twoBand, boolean readValues) {
        super(context, band, minDb, maxDb, equalizer.getDsp(), twoBand, readValues);
    }
}
