/*
 * Adapts the platform Equalizer to the EqualizerBase contract. It converts the platform's millibel
 * levels and milliHertz frequencies to and from the decibel and hertz values callers use. The band
 * count is computed once, lazily. The preamp is only stored and returned; nothing here applies it
 * to the Equalizer.
 */
package audio.effects;

import android.content.Context;
import android.media.audiofx.Equalizer;

import app.info.view.FileOrTaskSupplier;
import app.support.CommonUtils;
import app.util6.SynchronizedLazyImpl;

import dsp.EqualizerBase;

public final class EqualizerEffect extends EqualizerBase {
    public final Equalizer equalizer;
    public double preamp;
    public final SynchronizedLazyImpl bandCountLazy;

    public EqualizerEffect(int audioSession) {
        // Priority 99 on the given session; the constructor throws if the platform cannot create
        // the equalizer.
        this.equalizer = new Equalizer(99, audioSession);
        this.bandCountLazy = CommonUtils.newLazyState(new FileOrTaskSupplier(this, 4));
    }

    @Override
    public final int getBandCount() {
        return ((Number) this.bandCountLazy.getValue()).intValue();
    }

    @Override
    public final double getBandLevel(int band) {
        // For example, a platform level of 1500 millibels reads as 15.0.
        return this.equalizer.getBandLevel((short) band) / 100.0d;
    }

    @Override
    public final double getCenterFreq(int band) {
        // For example, 60000 milliHertz reads as 60.0 Hz.
        return this.equalizer.getCenterFreq((short) band) / 1000.0d;
    }

    @Override
    public final short[] getBandLevelRange() {
        return this.equalizer.getBandLevelRange();
    }

    @Override
    public final double getPreamp() {
        return this.preamp;
    }

    @Override
    public final void reset() {
        // Sets every band to 0 millibels; unlike setBand, it emits nothing on bandChanges.
        Equalizer equalizer = this.equalizer;
        short numberOfBands = equalizer.getNumberOfBands();
        for (int i = 0; i < numberOfBands; i++) {
            equalizer.setBandLevel((short) i, (short) 0);
        }
    }

    @Override
    public final void release(Context context) {
        disposables.onComplete();
        this.equalizer.setEnabled(false);
        this.equalizer.release();
    }

    @Override
    public final void setBand(int band, double level) {
        Equalizer equalizer = this.equalizer;
        // Convert to millibels and clamp to the supported band level range
        double millibels = level * 100.0d;
        // For example, with a range of -1500 to 1500, a level of 20.0 gives 2000 and is clamped to
        // 1500, while 12.345 gives 1234.5 and is truncated to 1234.
        equalizer.setBandLevel((short) band, millibels > ((double) equalizer.getBandLevelRange()[1]) ? equalizer.getBandLevelRange()[1] : millibels < ((double) equalizer.getBandLevelRange()[0]) ? equalizer.getBandLevelRange()[0] : (short) millibels);
        // Emitted after every set, even when clamping left the level unchanged.
        bandChanges.emit(Boolean.TRUE);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.equalizer.setEnabled(enabled);
    }

    @Override
    public final void setPreamp(double preamp) {
        this.preamp = preamp;
    }
}
