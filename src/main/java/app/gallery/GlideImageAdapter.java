package app.gallery;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import h2.m_2;

import java.util.ArrayList;
import java.util.List;

import app.player3.ImageLoadListener;
import app.helpers.ViewHelper;
import media.MediaItem;
import app.preferences.ViewModeTables;
import presenter.MetadataAdapter;
import app.ui.presenter.MetadataViewHolder;
import selection.SelectableAdapter;
import app.widgets.ListItem;

import app.util6.i;
import kotlin.collections.CollectionsKt;
import com.bumptech.glide.RequestBuilder;

/**
 * Adapter that gives the selected position its own view type and hands image loads out one item at
 * a time.
 */
public final class GlideImageAdapter extends MetadataAdapter implements SelectableAdapter, ImageLoadListener {

    public final m_2<Pair<Integer, MediaItem>> imageViews;

    public int selectedPosition;

    public GlideImageAdapter(Context context, Lifecycle owner, int mode, List<ListItem> items) {
        super(mode, context, items, true);
        // -1 means nothing is selected, so every position gets view type 0 until a selection is
        // set.
        this.selectedPosition = -1;
        this.imageViews = new m_2<>();
    }

    @Override
    public final MetadataViewHolder createItemViewHolder(int viewType, ListItem item, ViewGroup parent) {
        int layoutResId = ViewModeTables.getLayoutResId(viewType);
        AlbumArtViewHolder holder = new AlbumArtViewHolder(ViewHelper.inflateLayout(parent, layoutResId, false), item);
        // The image view is bound lazily through a property delegate of the holder
        Ka.i<Object> property = AlbumArtViewHolder.$$delegatedProperties[0];
        ImageView imageView = (ImageView) holder.imageViewDelegate.getValue(holder, property);
        // Only holders whose image view resolves to non-null are added to imageViews.
        if (imageView != null) {
            this.imageViews.a(imageView);
        }
        return holder;
    }

    @Override
    public final int getItemType(int position) {
        // View type 1 marks the single selected position; every other position is type 0.
        return position == this.selectedPosition ? 1 : 0;
    }

    @Override
    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public final void select(int position) {
        SelectableAdapter.DefaultImpls.select(this, position);
    }

    @Override
    public final ArrayList getVisibleItems(int startIndex) {
        int itemCount = this.getItemCount();
        // Returns an empty list for an empty adapter, a start index past the end, or a view mode
        // that cannot load images.
        if (itemCount <= 0 || startIndex >= itemCount || !ImageLoadListener.Companion.canLoadImages(this.viewMode)) {
            return new ArrayList<>();
        } else {
            MediaItem item = (MediaItem) this.getItemAt(startIndex);
            if (item != null) {
                // Returns at most one pair, holding the start index and its item, and never the
                // items after it.
                return CollectionsKt.arrayListOf(new Pair[]{new Pair<>(startIndex, item)});
            } else {
                return new ArrayList<>();
            }
        }
    }

    @Override
    public final RequestBuilder loadImage(Object item) {
        // The argument must be a Pair like the ones built in getVisibleItems, with the
        // MediaItem in r.
        MediaItem mediaItem = (MediaItem) ((Pair) item).getSecond();
        return AlbumArtViewHolder.Companion.load(this.context, mediaItem);
    }

    @Override
    public final void clearSelection() {
        SelectableAdapter.DefaultImpls.clearSelection(this);
    }
}
