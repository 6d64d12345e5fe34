/*
 * Adapter that shows Episode rows and feeds Glide's list preloader. As each holder is created, its
 * art view, if any, is handed to one shared size provider so preload requests can be sized from a
 * real view. getPreloadItems offers the episode at a position as a (position, episode) pair, and
 * only in the plain view mode. getPreloadRequestBuilder then turns that pair into an art request
 * through the holder factory.
 */
package app.artistlist;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import app.collections.ArrayUtils;
import app.media.Episode;
import app.player3.ImageLoadListener;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import app.ui.presenter.SelectableAdapter;
import app.util6.Pair2;
import app.widgets.ListItem;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.RequestBuilder;

public final class ImagePreloadAdapter extends SelectableAdapter<Episode, ArtistViewHolder> implements ImageLoadListener {

    /**
     * Shared by all holders so the preloader can take request sizes from an art view.
     */
    public final ViewPreloadSizeProvider<Pair2<Integer, Episode>> imageViews = new ViewPreloadSizeProvider<>();

    public ImagePreloadAdapter(Context context, Lifecycle lifecycleOwner, int viewMode, List<ListItem> items) {
        super(viewMode, context, items, true);
    }

    @Override
    public ArtistViewHolder createItemViewHolder(int viewType, ListItem item, ViewGroup parent) {
        ArtistViewHolder viewHolder = ArtistViewHolder.Factory.create(viewType, item, parent);
        ImageView artView = viewHolder.getArtView();
        if (artView != null) {
            imageViews.setView(artView);
        }
        return viewHolder;
    }

    @Override
    public ArrayList getPreloadItems(int position) {
        int itemCount = getItemCount();
        // An empty list, a position at or past the end, or a non-plain view mode each yield an
        // empty list, so nothing is preloaded for that position.
        if (itemCount > 0 && position < itemCount && ImageLoadListener.ModeHelper.isPlainMode(viewMode)) {
            Object item = getItemAt(position);
            if (item != null)
                return ArrayUtils.toArrayList(new Pair2[]{new Pair2<>(position, (Episode) item)});
            else
                return new ArrayList();
        }

        return new ArrayList();
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(Object o) {
        // The object must be a pair produced by getPreloadItems; anything else fails these casts
        // with ClassCastException.
        Pair2 pair = (Pair2) o;
        Episode episode = (Episode) pair.second;
        ((Number) pair.first).intValue();
        return ArtistViewHolder.Factory.buildArtRequest(this.context, episode);
    }
}
