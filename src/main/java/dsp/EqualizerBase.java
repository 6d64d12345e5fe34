package dsp;

import audio.effects.EffectBase;

import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;

/**
 * An equalizer on the playing session: a number of bands with their gains in dB, a preamp, and the
 * stream of changes (true each time a gain was set) that the controller saves the state on.
 * The platform equalizer (audio.effects.EqualizerEffect) is one.
 */
public abstract class EqualizerBase extends EffectBase {
    /** Emits true after each gain change. */
    public final FlowableProcessor<Boolean> changes = PublishProcessor.<Boolean>create().toSerialized();

    /** Where the implementations report their gain changes. */
    public final BandChanges bandChanges = new BandChanges();

    public abstract int getBandCount();

    /** The gain of the band in dB. */
    public abstract double getBandLevel(int band);

    /** The band's centre frequency in Hz. */
    public abstract double getCenterFreq(int band);

    /** The lowest and highest band level the equalizer takes, in millibels. */
    public abstract short[] getBandLevelRange();

    public abstract double getPreamp();

    public abstract void setPreamp(double preamp);

    /** Sets every band to 0 dB. */
    public abstract void reset();

    /** Sets the gain of the band in dB. */
    public abstract void setBand(int band, double level);

    public abstract void setEnabled(boolean enabled);

    /** Sets one band's gain in dB. */
    public final void setBandGain(int band, double gain) {
        setBand(band, gain);
    }

    /** The sink of {@link #changes}. */
    public final class BandChanges {
        public void emit(Boolean changed) {
            changes.onNext(changed);
        }
    }
}
