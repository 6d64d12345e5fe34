package prirelor.gmmp.views;

import android.content.Context;

import prirelor.gmmp.audio.Equalizer;

/**
 * The balance control of the equalizer screen.
 */
public class BalanceView extends EQBalanceView {
    public BalanceView(Context context, Equalizer equalizer, boolean readValues) {
        super(context, equalizer.getDsp(), readValues);
    }
}
