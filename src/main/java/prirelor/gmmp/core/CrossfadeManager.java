/*
 * Crossfades the lock screen background to each new track's album art. One shared instance is
 * bound to an activity and its two image views by start, which also registers for sticky song
 * change events, so the current track's art arrives at once. stop with the same back view undoes
 * the binding. Each song change looks up the track's album id, has Glide load the art into the
 * front view and fades it in, then copies it to the back view and hides the front view again.
 */
package prirelor.gmmp.core;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.events.SongChangeEvent;

/**
 * The crossfading background of the lock screen: when another track plays, its album art fades
 * in over the previous one (the front view), then becomes the background (the back view).
 */
public class CrossfadeManager {
    private static final Uri ART_URI = Uri.parse("content://media/external/audio/albumart");
    private static final long FADE_MS = 600;

    private static CrossfadeManager instance;

    private Activity activity;
    private ImageView back;
    private ImageView front;

    public static synchronized CrossfadeManager getInstance() {
        if (instance == null) {
            instance = new CrossfadeManager();
        }
        return instance;
    }

    public void start(Activity activity, ImageView back, ImageView front) {
        // Releases any earlier binding first; stop returns at once for a null back view, so the
        // very first start is unaffected.
        stop(this.back);
        this.activity = activity;
        this.back = back;
        this.front = front;
        // The front view stays hidden until art is ready to fade in over the back view.
        front.setVisibility(View.INVISIBLE);
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Ends the crossfading of that background (nothing when another one is running).
     */
    public void stop(ImageView background) {
        // Only the background last given to start is released, so a late stop from an earlier
        // screen leaves a newer binding running.
        if (background == null || background != back) {
            return;
        }
        EventBus.getDefault().unregister(this);
        front.animate().cancel();
        // Glide is not called with a destroyed activity.
        if (!activity.isDestroyed()) {
            Glide.with(activity).clear(front);
        }
        activity = null;
        back = null;
        front = null;
    }

    public void onEventMainThread(SongChangeEvent event) {
        MediaTrack track = event.getTrack();
        // Nothing happens while unbound, or for a track with no library id (-1).
        if (activity == null || track == null || track.getId() == -1L) {
            return;
        }
        long albumId = DataManager.getInstance().getMediaQuery().queryValue(activity, "tracks", "album_id", "_id", track.getId());
        // A negative album id is treated as none, and the background is left as it is.
        if (albumId < 0) {
            return;
        }
        // The views are captured in locals so that callbacks arriving after stop, which nulls the
        // fields, still reach the views of this load.
        final ImageView backView = back;
        final ImageView frontView = front;
        Glide.with(activity).load(ContentUris.withAppendedId(ART_URI, albumId)).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull final Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                frontView.setImageDrawable(drawable);
                frontView.setAlpha(0f);
                frontView.setVisibility(View.VISIBLE);
                frontView.animate().alpha(1f).setDuration(FADE_MS).withEndAction(() -> {
                    backView.setImageDrawable(drawable);
                    frontView.setVisibility(View.INVISIBLE);
                });
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                frontView.setImageDrawable(null);
            }
        });
    }
}
