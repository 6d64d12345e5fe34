/*
 * Parcelable contract for a sectioned list type that creates and binds three kinds of view holder:
 * header, more and row. Each create method takes an inflater, a parent and a ChangelogBuilder.
 * Each bind method fills an already created holder with one item.
 */
package app.item;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.changelog.ChangelogBuilder;
import app.item.adapter.ItemAdapter;
import app.ui.items.HeaderItem;
import app.ui.items.MoreItems;
import app.ui.items.RowItem;
import app.ui.viewholder.ViewHolders;

public interface SectionItemType<VHHeader extends RecyclerView.ViewHolder, VHRow extends RecyclerView.ViewHolder, VHMore extends RecyclerView.ViewHolder> extends Parcelable {
    /**
     * Bind methods take the base RecyclerView.ViewHolder rather than the type parameters. The
     * three take different item types: RowItem, HeaderItem and MoreItems.
     */
    void bindHeaderViewHolder(Context context, RecyclerView.ViewHolder holder, RowItem headerItem, ChangelogBuilder changelog);
    void bindMoreViewHolder(Context context, RecyclerView.ViewHolder holder, HeaderItem headerItem);
    void bindRowViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, MoreItems rowItem);

    ViewHolders.HeaderViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent, ChangelogBuilder changelog);
    ViewHolders.MoreViewHolder createMoreViewHolder(LayoutInflater inflater, ViewGroup parent, ChangelogBuilder changelog);
    ViewHolders.RowViewHolder createRowViewHolder(LayoutInflater inflater, ViewGroup parent, ChangelogBuilder changelog);
}
