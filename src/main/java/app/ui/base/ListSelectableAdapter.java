/*
 * Base for ListAdapter-backed lists whose rows can be selected and whose taps are published as Rx
 * streams. A LinkedHashSet of adapter positions holds the selection. onProgress toggles one
 * position and onStop clears them all, each asking RecyclerView to rebind the affected rows, and
 * bindChecked copies membership into a holder during binding. The two bind-observer methods pipe a
 * row's click, gesture and button observables into the adapter's subjects, each mapped to the
 * holder itself and scoped through AutoDispose. eventRelay must be assigned before getEventRelay
 * or getEventObserver is called.
 */
package app.ui.base;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.LogTagged;
import app.media2.AppHelpers;
import app.player3.PlaybackListener;
import app.rx.subjects.LatestValueSubject;
import app.rx.subjects.MulticastSubject;
import app.ui.presenter.MetadataViewHolder;
import app.views.ButtonHolder;
import app.views.PositionCheckable;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import io.reactivex.rxjava3.core.Observable;
import events.EventHost;

import io.reactivex.rxjava3.functions.Function;
import androidx.recyclerview.widget.ListAdapter;

import io.reactivex.rxjava3.core.CompletableSource;


import java.util.LinkedHashSet;
import java.util.Objects;

public abstract class ListSelectableAdapter<D, T extends RecyclerView.ViewHolder> extends ListAdapter<D, T> implements LogTagged, EventHost, PlaybackListener {
    /**
     * Receives the row holder on a plain click. bindClickObservers does nothing while this subject
     * or longClickSubject is null.
     */
    public LatestValueSubject<PositionCheckable> mClickSubject;
    public LatestValueSubject<PositionCheckable> longClickSubject;
    /**
     * Receives the holder when a row's button fires. While it is null, bindLongClickObservers
     * subscribes nothing.
     */
    public LatestValueSubject<ButtonHolder> checkSubject;
    public MulticastSubject eventRelay;
    public final Context context;
    public final boolean bindingEnabled;
    public final boolean multiSelect;
    /**
     * Stores adapter positions, not items, so the selection follows positions after the list
     * changes.
     */
    public final LinkedHashSet<Integer> selectedItems;

    public ListSelectableAdapter(Context context, DiffUtil.ItemCallback<D> itemCallback, boolean multiSelect) {
        super(itemCallback);
        this.context = context;
        this.bindingEnabled = true;
        this.multiSelect = multiSelect;
        this.selectedItems = new LinkedHashSet<>();
    }

    /**
     * Toggles one position: a second call with the same index deselects it. Only that single row
     * is then rebound.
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
     * Called during binding to mark the holder checked when its position is in the selection. The
     * holder must be a ListItemViewHolder, or the cast fails.
     */
    public final void bindChecked(PositionCheckable positionCheckable, int i) {
        boolean contains = this.selectedItems.contains(Integer.valueOf(i));
        ((ListItemViewHolder) positionCheckable).isChecked = contains;
    }

    /**
     * Maps every emission to the holder, so subscribers know which row fired. AutoDispose ends the
     * subscription when this adapter's scope ends.
     */
    public final void bindClickObservers(PositionCheckable positionCheckable) {
        LatestValueSubject<PositionCheckable> latestValueSubject;
        if (this.bindingEnabled && (latestValueSubject = this.mClickSubject) != null && this.longClickSubject != null) {
            ListItemViewHolder listItemViewHolder = (ListItemViewHolder) positionCheckable;
            Observable itemBinding = listItemViewHolder.itemBinding;
            if (itemBinding != null) {
                MetadataViewHolder viewHolder = (MetadataViewHolder) positionCheckable;
                ((ObservableSubscribeProxy) itemBinding.map((Function) unit -> viewHolder).to(AutoDispose.autoDisposable(this))).subscribe(latestValueSubject);
            }
            Observable itemGestureHandler = listItemViewHolder.itemGestureHandler;
            if (itemGestureHandler != null) {
                MetadataViewHolder viewHolder = (MetadataViewHolder) positionCheckable;
                ((ObservableSubscribeProxy) itemGestureHandler.map((Function) unit -> viewHolder).to(AutoDispose.autoDisposable(this))).subscribe(this.longClickSubject);
            }
        }
    }

    /**
     * Despite its name, this forwards the holder's buttonBinding stream into checkSubject.
     */
    public final void bindLongClickObservers(ButtonHolder buttonHolder) {
        LatestValueSubject<ButtonHolder> latestValueSubject = this.checkSubject;
        Observable buttonBinding = ((ListItemViewHolder) buttonHolder).buttonBinding;
        if (latestValueSubject != null && buttonBinding != null) {
            MetadataViewHolder viewHolder = (MetadataViewHolder) buttonHolder;
            ((ObservableSubscribeProxy) buttonBinding.map((Function) unit -> viewHolder).to(AutoDispose.autoDisposable(this))).subscribe(latestValueSubject);
        }
    }

    @Override
    public final CompletableSource getEventObserver() {
        return getEventRelay();
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.getDefaultLogTag(this);
    }

    /**
     * Throws NullPointerException if eventRelay has not been set.
     */
    @Override
    public final MulticastSubject getEventRelay() {
        MulticastSubject multicastSubject = this.eventRelay;
        Objects.requireNonNull(multicastSubject);
        return multicastSubject;
    }

    /**
     * Clears every selection and rebinds all rows so that their checked states reset.
     */
    @Override
    public final void onStop() {
        this.selectedItems.clear();
        notifyItemRangeChanged(0, getItemCount());
    }
}
