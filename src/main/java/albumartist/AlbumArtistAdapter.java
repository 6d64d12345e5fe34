/*
 * Builds album artist rows and feeds Glide's list preloader. createItemViewHolder offers each
 * row's picture view to spanLookup, which gives the preloader the image size. getPreloadItems
 * turns a position into at most one (position, artist) pair, and only in plain view modes.
 * getPreloadRequestBuilder turns such a pair back into the artist's image request.
 */
package albumartist;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import app.collections.ArrayUtils;
import app.media.Podcast;
import app.player3.ImageLoadListener;
import app.ui.presenter.SelectableAdapter;
import app.util6.Pair2;
import app.widgets.ListItem;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

/**
 * The album artist list's adapter: builds the rows of the chosen view mode and preloads the
 * artists' pictures in the plain (image) modes; spanLookup takes its size from the first picture view.
 */
public final class AlbumArtistAdapter
    extends SelectableAdapter<Podcast, AlbumArtistViewHolder> implements ImageLoadListener {

    /**
     * Glide's preloader takes its image size from here; it learns that size from a picture view
     * handed over in createItemViewHolder.
     */
    public final ViewPreloadSizeProvider<Pair2<Integer, Podcast>> spanLookup;

    public AlbumArtistAdapter(Context context, Lifecycle lifecycle, int viewType, List<ListItem> items) {
        super(viewType, context, items, true);
        this.spanLookup = new ViewPreloadSizeProvider<>();
    }

    @Override
    public final AlbumArtistViewHolder createItemViewHolder(int viewType, ListItem item, ViewGroup parent) {
        AlbumArtistViewHolder holder = AlbumArtistViewHolder.ViewHolderFactory.create(viewType, item, parent);
        ImageView artView = holder.getArtView();
        if (artView != null) {
            spanLookup.setView(artView);
        }
        return holder;
    }

    @Override
    public final ArrayList getPreloadItems(int position) {
        int itemCount = this.getItemCount();
        // An empty list, an out-of-range position or a non-plain view mode gives an empty list, so
        // nothing is preloaded. For example, position 5 with 5 items yields no pair.
        if (itemCount > 0 && position < itemCount && ImageLoadListener.ModeHelper.isPlainMode(this.viewMode)) {
            Podcast artist = this.getItemAt(position);
            if (artist != null) {
                return ArrayUtils.toArrayList(new Pair2[]{new Pair2<>(position, artist)});
            }
        }
        return new ArrayList();
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object item) {
        // The item is one of the Pair2 objects built in getPreloadItems; its second value is the
        // artist.
        Podcast artist = (Podcast) ((Pair2) item).second;
        return AlbumArtistViewHolder.ViewHolderFactory.buildImageRequest(this.context, artist);
    }
}
