package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.f_2;
import com.bumptech.glide.l_2;

import app.player3.ImageLoadListener;

import preload.PreloadOptions;

public final class DelegatingScrollListener<T> extends RecyclerView.OnScrollListener {
    public final PositionScrollListener scrollListener;

    /**
     * Builds one f_2 from all three arguments and wraps it.
     */
    public DelegatingScrollListener(l_2 requestManager, ImageLoadListener imageLoadListener, PreloadOptions options) {
        f_2 listener = new f_2<>(requestManager, imageLoadListener, options);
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
