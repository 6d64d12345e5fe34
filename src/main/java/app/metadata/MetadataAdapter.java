/*
 * Binds a list of ListItem entries to MetadataViewHolder rows in a RecyclerView. Every holder is
 * inflated from the layout that ViewModeTables gives for the adapter's fixed viewType and gets its
 * click observers once, at creation. On each bind the holder is cleared, given its item, populated
 * and colored. The diff callbacks turn list-update ranges into item notifications.
 */
package app.metadata;

import app.info.view.PlaceholderInfoItem;
import app.helpers.ViewHelper;
import app.adapter.ItemActionHelper;
import app.preferences.ViewModeTables;
import app.ui.base.RecyclerSelectableAdapter;
import app.widgets.ListItem;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import prirelor.gmmp.ui.shared.view.CustomMetadataView;

import java.util.ArrayList;

/**
 * {@link MetadataAdapter} presents metadata items using the layout of the chosen view mode.
 */
public final class MetadataAdapter extends RecyclerSelectableAdapter<MetadataViewHolder> {

    /**
     * Items to display.
     */
    public final ArrayList<ListItem> items;
    public final ItemActionHelper callbacks;
    /**
     * Set at construction, it alone decides the row layout, so every holder shares one layout.
     */
    public final int viewType;

    public MetadataAdapter(final Context context, final ArrayList<ListItem> items, final ItemActionHelper callbacks, final int viewType) {
        super(context, true);
        this.items = items;
        this.callbacks = callbacks;
        this.viewType = viewType;
    }

    @Override
    public final int getItemCount() {
        // Counts the list given at construction, so any change to that list needs a matching
        // notify call.
        return items.size();
    }

    @NonNull
    @Override
    public final MetadataViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // The layout comes from the field, not from the viewType argument passed in by
        // RecyclerView.
        final MetadataViewHolder holder = new MetadataViewHolder(
                ViewHelper.inflateLayout(parent, ViewModeTables.getPrimaryResId(this.viewType), false), callbacks);
        bindClickObservers(holder);
        return holder;
    }

    @Override
    public final void onViewRecycled(@NonNull MetadataViewHolder holder) {
        // No per-view cleanup needed.
    }

    @Override
    public final void onBindViewHolder(final MetadataViewHolder holder, final int position) {
        // The view is cleared first because holders are reused across positions.
        holder.getMetadataView().clearText();
        final ListItem item = items.get(position);
        holder.setLastMetadata(item);
        holder.getMetadataView().populateViews(item);
        // Colors are applied through the item onto the view's text colors, with a placeholder info
        // item as the first argument.
        item.applyColors(new PlaceholderInfoItem(""),
                holder.getMetadataView().getTextColors());
        holder.getMetadataView().setMetadataModel(item);
    }

    // The diff callbacks of ListUpdateCallback, passed on as item-range notifications.
    @Override
    public final void onInserted(int position, int count) {
        // Positions and counts pass through unchanged.
        notifyItemRangeInserted(position, count);
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public final void onChanged(int position, int count, Object payload) {
        notifyItemRangeChanged(position, count, payload);
    }
}
