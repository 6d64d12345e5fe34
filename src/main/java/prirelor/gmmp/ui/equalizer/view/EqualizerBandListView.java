package prirelor.gmmp.ui.equalizer.view;

import app.ui.updates.EqualizerGainClick;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.ui.updates.EqualizerBandChange;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import io.reactivex.rxjava3.processors.PublishProcessor;

/**
 * Holds the band views and exposes publishers for band changes and gain clicks, which callers
 * subscribe to through the getters.
 */
public final class EqualizerBandListView extends LinearLayout {
    public static final int DEFAULT_INDEX = 0;
    public boolean initialized;
    public final ArrayList<EqualizerBandView> bands = new ArrayList<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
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
        disposables.dispose();
        disposables.clear();
    }

    /**
     * Disabling the list disables every band view too, so no band stays editable while the list is
     * off.
     */
    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        Iterable<EqualizerBandView> iterable = this.bands;
        Iterator<EqualizerBandView> it = iterable.iterator();
        while (it.hasNext()) {
            it.next().setEnabled(z);
        }
    }

    /**
     * The preamp band is expected at index 0 of bands. Calling this before any band is added
     * throws IndexOutOfBoundsException.
     */
    public final void setPreampGain(double d) {
        EqualizerBandView equalizerBandView = this.bands.get(DEFAULT_INDEX);
        equalizerBandView.setGain(d);
    }
}
