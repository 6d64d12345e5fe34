package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;

import app.player3.ImageLoadListener;

import com.bumptech.glide.ListPreloader.PreloadSizeProvider;

public final class DelegatingScrollListener extends RecyclerView.OnScrollListener {
    public final PositionScrollListener scrollListener;

    /**
     * Builds one ListPreloader from all three arguments, loading the images of up to 10 rows ahead, and wraps it.
     */
    public DelegatingScrollListener(RequestManager requestManager, ImageLoadListener imageLoadListener, PreloadSizeProvider options) {
        ListPreloader listener = new ListPreloader<>(requestManager, imageLoadListener, options, 10);
        scrollListener = new PositionScrollListener(listener);
    }

    /**
     * Only scroll offsets are forwarded. Scroll state changes use the default no-op.
     */
    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        scrollListener.onScrolled(view, dx, dy);
    }
}
