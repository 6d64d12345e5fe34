/*
 * Applies a gain typed into the equalizer dialog. It parses the text, clamps it to the range -12
 * to 12, and writes it to both the audio equalizer and the view, for the band captured at
 * construction.
 */
package app.callbacks;

import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.ui.updates.EqualizerGainClick;

import dsp.EqualizerBase;

public final class GainInputHandler implements Function2 {
    public final EqualizerFragment2 owner;
    public final EqualizerGainClick bandTarget;

    public GainInputHandler(EqualizerFragment2 owner, EqualizerGainClick bandTarget) {
        this.owner = owner;
        this.bandTarget = bandTarget;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Double r;
        String obj3 = ((CharSequence) obj2).toString();
        if (obj3 != null) {
            try {
                r = Double.valueOf(obj3.trim());
            } catch (NumberFormatException e) {
                // Fall back to an integer parse of the input
                Integer integer = AppUtils.parseInt(obj3.trim());
                r = integer != null ? Double.valueOf(integer.doubleValue()) : null;
            }
        } else {
            r = null;
        }
        // If the text cannot be parsed, both the engine and the view stay unchanged.
        if (r != null) {
            double doubleValue = r.doubleValue();
            // The lower bound is applied here and the upper bound on the next line. Example: 15
            // becomes 12, -20 becomes -12, and 3.5 stays 3.5.
            if (doubleValue < -12.0d) {
                doubleValue = -12.0d;
            }
            final double min = Math.min(doubleValue, 12.0d);
            final EqualizerGainClick equalizerGainClick = this.bandTarget;
            final int bandNo = equalizerGainClick.bandNo;
            EqualizerFragment2 equalizerFragment2 = this.owner;
            EqualizerBase equalizerBand = equalizerFragment2.getEqState().equalizer;
            if (equalizerBand != null) {
                // Band number -1 means the preamp, both here and for the view below.
                if (bandNo == -1) {
                    equalizerBand.setPreamp(min);
                } else {
                    equalizerBand.setBandGain(bandNo, min);
                }
            }
            // The view is updated even when no equalizer is attached, and the engine even when no
            // view is attached; each side is handled on its own.
            final EqualizerView equalizerView = equalizerFragment2.view;
            if (equalizerView != null) {
                final int viewBandNo = equalizerGainClick.bandNo;
                if (viewBandNo == -1) {
                    equalizerView.setPreampGain(min);
                } else {
                    equalizerView.setBandGain(viewBandNo, min);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
