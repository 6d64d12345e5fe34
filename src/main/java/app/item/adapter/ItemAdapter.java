/*
 * Backs a RecyclerView of changelog entries with a mutable list it shares with whoever passed it
 * in, and delegates every view holder to the renderer held in builder.sortOrder. Each item reports
 * an ItemTypes.Type whose ordinal is the view type. onCreateViewHolder turns that ordinal back
 * into a Type to pick a holder, while onBindViewHolder picks a bind method by the item's class.
 * The two must agree, so a HeaderItem has to report Header and a MoreItems More, or the renderer's
 * casts fail.
 */
package app.item.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.changelog.ChangelogBuilder;
import app.item.SectionItemType;
import app.item.TypeProvider;
import app.itemtypes.ItemTypes;
import app.ui.items.HeaderItem;
import app.ui.items.MoreItems;
import app.ui.items.RowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The changelog list: release headers, their rows and "more" entries, each drawn by the builder's
 * SectionItemType (builder.sortOrder). Choosing a "more" entry puts its rows in its place.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final ChangelogBuilder builder;
    protected final List<Object> items;

    public ItemAdapter(Context context, ChangelogBuilder builder, List<Object> items) {
        this.context = context;
        this.builder = builder;
        this.items = items;
    }

    /** Replaces the shown items (null shows an empty list). */
    public void setItems(List<?> newItems) {
        // Clearing first and then copying in keeps the same list object, so the reference given to
        // the constructor stays in use.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /** Shows the rows of a "more" entry in its place. */
    public void expand(MoreItems more) {
        // indexOf matches by equals, so an entry not in the list, such as one already expanded, is
        // ignored.
        int index = items.indexOf(more);
        if (index < 0) {
            return;
        }
        items.remove(index);
        // The rows take the entry's position: an entry at index 5 with three rows fills indices 5
        // to 7.
        items.addAll(index, more.items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((TypeProvider) items.get(position)).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SectionItemType<?, ?, ?> renderer = builder.sortOrder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Reverses the ordinal from getItemViewType; any Type other than Header or More gets a row
        // holder.
        ItemTypes.Type type = ItemTypes.Type.values()[viewType];
        switch (type) {
            case Header:
                return renderer.createHeaderViewHolder(inflater, parent, builder);
            case More:
                return renderer.createMoreViewHolder(inflater, parent, builder);
            default:
                return renderer.createRowViewHolder(inflater, parent, builder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionItemType<?, ?, ?> renderer = builder.sortOrder;
        Object item = items.get(position);
        if (item instanceof HeaderItem) {
            renderer.bindMoreViewHolder(context, holder, (HeaderItem) item);
        } else if (item instanceof RowItem) {
            renderer.bindHeaderViewHolder(context, holder, (RowItem) item, builder);
        } else if (item instanceof MoreItems) {
            renderer.bindRowViewHolder(this, holder, (MoreItems) item);
        }
    }

    /** A plain copy of the items, for callers that keep them. */
    public ArrayList<Object> getItems() {
        return new ArrayList<>(items);
    }
}
