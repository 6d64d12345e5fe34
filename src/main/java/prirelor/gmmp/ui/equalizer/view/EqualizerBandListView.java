/*
 * Shows a list of equalizer band rows and turns user input on them into two event streams: band
 * changes from dragging a seek bar, and gain clicks from tapping a row. setValues rebuilds all
 * rows and their subscriptions from the band frequencies and level range. The bands list, the
 * child views and the disposables stay in step because all three are reset together. Enabling the
 * list enables every row, and detaching from the window cancels all seek bar subscriptions.
 */
package prirelor.gmmp.ui.equalizer.view;

import app.ui.updates.EqualizerGainClick;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.ui.updates.EqualizerBandChange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding4.widget.SeekBarProgressChangeEvent;

import java.util.List;

import prirelor.gmmp.R;

import java.util.ArrayList;
import java.util.Iterator;
import io.reactivex.rxjava3.processors.PublishProcessor;

public final class EqualizerBandListView extends LinearLayout {
    /**
     * Row used by setPreampGain; when the preamp row is present, this is the preamp.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set by setValues once rows exist; nothing in this class resets it.
     */
    public boolean initialized;
    public final ArrayList<EqualizerBandView> bands = new ArrayList<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A PublishProcessor delivers only to current subscribers, so events emitted before a
     * subscriber attaches are lost.
     */
    public final PublishProcessor<EqualizerBandChange> onBandChangePublisher = PublishProcessor.create();
    public final PublishProcessor<EqualizerGainClick> gainClickPublisher = PublishProcessor.create();

    public EqualizerBandListView(Context context, AttributeSet set) {
        super(context, set);
    }

    public final PublishProcessor<EqualizerBandChange> getBandChangePublisher() {
        return this.onBandChangePublisher;
    }

    public final PublishProcessor<EqualizerGainClick> getGainClickPublisher() {
        return this.gainClickPublisher;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CompositeDisposable disposables = this.disposables;
        // Cancels every seek bar subscription, so rows stop publishing once the view is off the
        // window.
        disposables.dispose();
        disposables.clear();
    }

    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        // Rows built later copy the current state in setValues, so both paths agree.
        Iterator<EqualizerBandView> it = this.bands.iterator();
        while (it.hasNext()) {
            it.next().setEnabled(z);
        }
    }

    public final void setPreampGain(double d) {
        // Throws IndexOutOfBoundsException if setValues has not built any rows yet.
        EqualizerBandView equalizerBandView = this.bands.get(DEFAULT_INDEX);
        equalizerBandView.applyGain(d);
    }

    /** Whether the first row is the preamp (band -1); setValues adds it. */
    public boolean hasPreamp = true;

    /**
     * Builds one row per band (and the preamp row first): its centre frequency (Hz) from
     * centerFreqs and the gain range from levelRange (minimum, maximum, in dB). Moving a row's
     * seek bar publishes a band change; tapping a row publishes a gain click (band -1 is the
     * preamp).
     */
    public final void setValues(List<?> centerFreqs, short[] levelRange) {
        // Views, rows and subscriptions are all reset before rebuilding, so repeated calls leave
        // no stale rows or listeners.
        removeAllViews();
        this.bands.clear();
        this.disposables.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With hasPreamp true and five frequencies, the loop runs from -1 to 4 and builds six
        // rows.
        for (int band = hasPreamp ? -1 : 0; band < centerFreqs.size(); band++) {
            // Passing false uses this view only for the layout params; addView then attaches the
            // row.
            final EqualizerBandView bandView = (EqualizerBandView) inflater.inflate(R.layout.equalizer_band, this, false);
            addView(bandView);
            this.bands.add(bandView);
            // Any Number type is accepted and truncated to int. The preamp row has no frequency,
            // so it gets 0.
            int centerFreq = band == -1 ? 0 : ((Number) centerFreqs.get(band)).intValue();
            bandView.setBand(levelRange, band, centerFreq);
            if (band == -1) {
                bandView.getEqFrequencyText().setText(R.string.eq_preamp);
            }
            bandView.setEnabled(isEnabled());
            // skipInitialValue drops the event emitted on subscribe, so building rows publishes no
            // changes.
            this.disposables.add(bandView.getSeekBarChanges().skipInitialValue().subscribe(event -> {
                // Only user drags count. Progress set from code reports fromUser false and is
                // ignored, which keeps applied gains from echoing back as changes.
                if (event instanceof SeekBarProgressChangeEvent && ((SeekBarProgressChangeEvent) event).getFromUser()) {
                    bandView.updateGainFromProgress();
                    this.onBandChangePublisher.onNext(new EqualizerBandChange(bandView.getBandIndex(), bandView.getGain()));
                }
            }));
            // Band index and gain are read at tap time, so the click reports the current value.
            bandView.setOnClickListener(v -> this.gainClickPublisher.onNext(
                    new EqualizerGainClick(bandView.getBandIndex(), bandView.getGain())));
        }
        this.initialized = true;
    }
}
