/*
 * Base for plain RecyclerView adapters with a position-based selection set and Rx streams for row
 * clicks, gestures and buttons. setEventRelay stores the relay and creates the subjects: the click
 * and gesture pair when binding is enabled, and the check subject only in multi-select mode. The
 * bind-observer methods then pipe holder events into those subjects under AutoDispose, and
 * completeObservers ends them. It also acts as a ListUpdateCallback, so diff results can drive
 * removals straight into this adapter.
 */
package app.ui.base;

import android.content.Context;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.LogTagged;
import app.media2.AppHelpers;
import app.player3.PlaybackListener;
import app.rx.subjects.LatestValueSubject;
import app.rx.subjects.MulticastSubject;
import app.util3.DebugLog;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import io.reactivex.rxjava3.core.Observable;
import events.EventHost;

import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.core.CompletableSource;


import java.util.LinkedHashSet;
import java.util.Objects;

public abstract class RecyclerSelectableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> implements LogTagged, EventHost, PlaybackListener, ListUpdateCallback {
    public LatestValueSubject<PositionCheckable> mClickSubject;
    public LatestValueSubject<PositionCheckable> longClickSubject;
    public LatestValueSubject<ButtonHolder> checkSubject;
    public MulticastSubject eventRelay;
    public final Context context;
    public final boolean bindingEnabled;
    public final boolean multiSelect;
    public final LinkedHashSet<Integer> selectedItems;

    public RecyclerSelectableAdapter(Context context, boolean multiSelect) {
        this.context = context;
        this.bindingEnabled = true;
        this.multiSelect = multiSelect;
        this.selectedItems = new LinkedHashSet<>();
    }

    public final void bindClickObservers(PositionCheckable positionCheckable) {
        LatestValueSubject<PositionCheckable> latestValueSubject;
        // Subscribes only when binding is on and both the click and gesture subjects exist, which
        // in turn needs setEventRelay to have run first.
        if (this.bindingEnabled && (latestValueSubject = this.mClickSubject) != null && this.longClickSubject != null) {
            ListItemViewHolder listItemViewHolder = (ListItemViewHolder) positionCheckable;
            Observable itemBinding = listItemViewHolder.itemBinding;
            if (itemBinding != null) {
                ((ObservableSubscribeProxy) itemBinding.map((Function) unit -> listItemViewHolder).to(AutoDispose.autoDisposable(this))).subscribe(latestValueSubject);
            }
            Observable itemGestureHandler = listItemViewHolder.itemGestureHandler;
            if (itemGestureHandler != null) {
                ((ObservableSubscribeProxy) itemGestureHandler.map((Function) unit -> listItemViewHolder).to(AutoDispose.autoDisposable(this))).subscribe(this.longClickSubject);
            }
        }
    }

    /**
     * Toggles a position in the selection, so calling it twice with the same index restores the
     * previous state. Only that one row is redrawn.
     */
    @Override
    public void onProgress(int i) {
        if (this.selectedItems.contains(Integer.valueOf(i))) {
            this.selectedItems.remove(Integer.valueOf(i));
        } else {
            this.selectedItems.add(Integer.valueOf(i));
        }
        notifyItemRangeChanged(i, 1);
    }

    /**
     * Forwards the holder's buttonBinding stream into checkSubject. That subject exists only in
     * multi-select mode, so single-select adapters skip this.
     */
    public final void bindLongClickObservers(ButtonHolder buttonHolder) {
        LatestValueSubject<ButtonHolder> latestValueSubject = this.checkSubject;
        ListItemViewHolder listItemViewHolder = (ListItemViewHolder) buttonHolder;
        Observable buttonBinding = listItemViewHolder.buttonBinding;
        if (latestValueSubject != null && buttonBinding != null) {
            ((ObservableSubscribeProxy) buttonBinding.map((Function) unit -> listItemViewHolder).to(AutoDispose.autoDisposable(this))).subscribe(latestValueSubject);
        }
    }

    /**
     * Sends onComplete to each subject that exists, which ends every downstream subscriber. Null
     * subjects are skipped.
     */
    public final void completeObservers() {
        LatestValueSubject<PositionCheckable> latestValueSubject = this.mClickSubject;
        if (latestValueSubject != null) {
            latestValueSubject.onComplete();
        }
        LatestValueSubject<PositionCheckable> latestValueSubject2 = this.longClickSubject;
        if (latestValueSubject2 != null) {
            latestValueSubject2.onComplete();
        }
        LatestValueSubject<ButtonHolder> latestValueSubject3 = this.checkSubject;
        if (latestValueSubject3 != null) {
            latestValueSubject3.onComplete();
        }
    }

    /**
     * Must run before the bind-observer methods, because it creates the subjects they feed.
     * Calling it again replaces the subjects with new ones.
     */
    public final void setEventRelay(MulticastSubject multicastSubject) {
        this.eventRelay = multicastSubject;
        LatestValueSubject<ButtonHolder> latestValueSubject = null;
        if (this.bindingEnabled) {
            this.mClickSubject = new LatestValueSubject<>();
            this.longClickSubject = new LatestValueSubject<>();
        } else {
            this.mClickSubject = null;
            this.longClickSubject = null;
        }
        // In single-select mode checkSubject is set to null, so bindLongClickObservers does
        // nothing.
        this.checkSubject = this.multiSelect ? new LatestValueSubject<>() : latestValueSubject;
    }

    @Override
    public final CompletableSource getEventObserver() {
        return getEventRelay();
    }

    /**
     * A Throwable thrown while notifying a removed range is logged under the "safeRun" tag and is
     * not rethrown.
     */
    @Override
    public void onRemoved(int i, int i2) {
        try {
            notifyItemRangeRemoved(i, i2);
        } catch (Throwable e) {
            DebugLog.error("safeRun", e.getMessage(), e);
        }
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getDefaultLogTag(this);
    }

    /**
     * Throws NullPointerException if setEventRelay has not supplied a relay.
     */
    @Override
    public MulticastSubject getEventRelay() {
        MulticastSubject multicastSubject = this.eventRelay;
        Objects.requireNonNull(multicastSubject);
        return multicastSubject;
    }

    /**
     * Empties the whole selection, then rebinds every position from 0 to getItemCount so that all
     * check marks reset.
     */
    @Override
    public final void onStop() {
        this.selectedItems.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Pushes the holder's checked state through setChecked from selection membership at this
     * position.
     */
    public final void bindChecked(PositionCheckable positionCheckable, int i) {
        positionCheckable.setChecked(this.selectedItems.contains(Integer.valueOf(i)));
    }
}
