/*
 * Adapts a list of Release items to album-art view holders and feeds image preloading.
 * createItemViewHolder builds each holder through AlbumViewHolder.Factory and hands its album-art
 * ImageView to the shared cache size provider, so preloads can learn the target size.
 * getPreloadItems wraps the release at a position as a (position, release) pair, and
 * getPreloadRequestBuilder turns such a pair back into the same album-art request the holders use.
 */
package app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

import app.collections.ArrayUtils;
import app.media.Release;
import app.player3.ImageLoadListener;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import app.ui.presenter.MetadataViewHolder;
import app.ui.presenter.SelectableAdapter;
import app.util6.Pair2;
import app.widgets.ListItem;
import com.bumptech.glide.RequestBuilder;

public final class ImageAdapter
    extends SelectableAdapter<Release, AlbumViewHolder> implements ImageLoadListener {

    public final ViewPreloadSizeProvider<Pair2<Integer, Release>> cache;

    public ImageAdapter(Context context, Lifecycle key, int viewType,
                        List<ListItem> items) {
        super(viewType, context, items, true);

        this.cache = new ViewPreloadSizeProvider<>();
    }

    @Override
    public final AlbumViewHolder createItemViewHolder(int viewType, ListItem item, ViewGroup parent) {
        AlbumViewHolder holder =
            AlbumViewHolder.Factory.create(viewType, item, parent);
        ImageView albumArtView = holder.getAlbumArtView();
        if (albumArtView != null) {
            // Glide's ViewPreloadSizeProvider only keeps the first view it is given, so only the
            // first holder with album art sets the preload size; later calls are ignored.
            cache.setView(albumArtView);
        }

        return holder;
    }

    @Override
    public final ArrayList getPreloadItems(int position) {
        int itemCount;
        // A preload is offered only when the list has items, the position is below the count and
        // the view mode is plain; for example, with 5 items, position 7 yields an empty list.
        if ((itemCount = this.getItemCount()) > 0 && position < itemCount
            && ImageLoadListener.ModeHelper.isPlainMode(this.viewMode)) {
            Release release = this.getItemAt(position);
            if (release != null) {
                return ArrayUtils.toArrayList(
                    new Pair2[]{new Pair2<>(position, release)}
                );
            }
            // A missing release at an in-range position also yields an empty list rather than a
            // pair holding null.
            return new ArrayList();
        } else {
            return new ArrayList();
        }
    }

    @Override
    public final RequestBuilder getPreloadRequestBuilder(Object item) {
        // The item must be a Pair2 whose second value is a Release, as built by getPreloadItems;
        // any other object fails with a ClassCastException.
        Release release = (Release)((Pair2) item).second;

        return AlbumViewHolder.Factory.loadAlbumArt(this.context, release);
    }
}
