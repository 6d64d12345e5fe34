/*
 * Adapts a list of FullTrack items for a selectable list whose rows show album art loaded through
 * Glide. Each created holder hands its album art view to one shared ViewPreloadSizeProvider, so
 * preloading can size requests from a real view. Preloading offers at most one item per requested
 * index, and only in plain view mode. Selection is a single index in selectedPosition, with -1 for
 * none. getItemType turns it into view type 1 for the selected row and 0 for the rest, and
 * createItemViewHolder uses that type to pick the row layout.
 */
package app.gallery;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.util.ViewPreloadSizeProvider;

import java.util.ArrayList;
import java.util.List;

import app.player3.ImageLoadListener;
import app.helpers.ViewHelper;
import app.media.FullTrack;
import app.preferences.ViewModeTables;
import app.selection.SelectableAdapter;
import app.widgets.ListItem;

import app.util6.Pair2;
import kotlin.collections.CollectionsKt;
import com.bumptech.glide.RequestBuilder;

public final class GlideImageAdapter extends app.ui.presenter.SelectableAdapter<FullTrack, AlbumArtViewHolder> implements SelectableAdapter, ImageLoadListener {

    /**
     * Shared by every holder created here; it is given each holder's album art view so Glide
     * preload requests can be sized from a laid-out view.
     */
    public final ViewPreloadSizeProvider<Pair2<Integer, FullTrack>> imageViews;

    /**
     * Adapter index of the selected row; -1 means nothing is selected, which is what the
     * constructor and clearSelection set.
     */
    public int selectedPosition;

    public GlideImageAdapter(Context context, Lifecycle owner, int mode, List<ListItem> items) {
        super(mode, context, items, true);
        this.selectedPosition = -1;
        this.imageViews = new ViewPreloadSizeProvider<>();
    }

    @Override
    public final AlbumArtViewHolder createItemViewHolder(int viewType, ListItem item, ViewGroup parent) {
        // viewType is 0 or 1 from getItemType, so the selected row can inflate a different layout
        // from the others.
        int layoutResId = ViewModeTables.getPrimaryResId(viewType);
        AlbumArtViewHolder holder = new AlbumArtViewHolder(ViewHelper.inflateLayout(parent, layoutResId, false), item);
        // The image view is bound lazily through a property delegate of the holder
        ImageView imageView = holder.getAlbumArtView();
        if (imageView != null) {
            this.imageViews.setView(imageView);
        }
        return holder;
    }

    @Override
    public final int getItemType(int position) {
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
        SelectableAdapter.SelectionHelper.moveSelection(this, position);
    }

    @Override
    public final ArrayList getPreloadItems(int startIndex) {
        int itemCount = this.getItemCount();
        // An empty list is returned when there are no items, when startIndex is at or past the
        // end, or when the view mode is not plain; for example, with 5 items a startIndex of 5
        // gives an empty list.
        if (itemCount <= 0 || startIndex >= itemCount || !ImageLoadListener.ModeHelper.isPlainMode(this.viewMode)) {
            return new ArrayList<>();
        } else {
            FullTrack item = this.getItemAt(startIndex);
            if (item != null) {
                return CollectionsKt.arrayListOf(new Pair2[]{new Pair2<>(startIndex, item)});
            } else {
                return new ArrayList<>();
            }
        }
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object item) {
        // The argument must be a Pair like the ones built in getVisibleItems, with the
        // MediaItem in r.
        FullTrack mediaItem = (FullTrack) ((Pair2) item).second;
        return AlbumArtViewHolder.AlbumArtLoader.load(this.context, mediaItem);
    }

    @Override
    public final void clearSelection() {
        SelectableAdapter.SelectionHelper.moveSelection(this, -1);
    }
}
