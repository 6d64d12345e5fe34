/*
 * A band row with no behaviour beyond EqualizerBandView, usable from layout XML through its
 * two-argument constructor.
 */
package prirelor.gmmp.ui.equalizer.view;

import android.content.Context;
import android.util.AttributeSet;

public final class EqualizerPreampView extends EqualizerBandView {
    public EqualizerPreampView(Context context, AttributeSet set) {
        super(context, set);
    }
}
