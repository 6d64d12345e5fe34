/*
 * Lets a now-playing screen that is also a Fragment show album art with a progress bar, playing
 * info, media buttons and gestures. ArtworkHelper holds the shared steps. loadArtwork either
 * clears the art view and starts the postponed enter transition at once, or starts a Glide load
 * whose listener runs ArtLoadedCallback for the view. The other helpers set the progress maximum,
 * set the art view's transition name and set up gestures. loadArtwork casts the view to Fragment,
 * so any implementation it is used with must be one.
 */
package app.player3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import art.Artwork;
import app.callback3.InvokeCallback;
import app.gesture.GestureEventListener;
import app.gesture.GestureHost;
import app.playinginfo.PlayingInfoArtStyle;
import app.playinginfo.PlayingInfoView;
import app.media.controls.MediaButtonView;
import app.transition.ArtLoadedCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import prirelor.gmmp.ui.shared.view.CrossfadeImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Set;
import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

public interface ArtworkView extends PlayingInfoView, MediaButtonView, GestureHost,
    PostponedTransition {

  ProgressBar getProgressBar();

  CrossfadeImageView getArtView();

  final class ArtworkHelper {

    public static void loadArtwork(final ArtworkView view,
        Artwork artFile, PlayingInfoArtStyle playingInfo) {
      // With no artwork there is nothing to wait for, so the postponed transition starts here
      // rather than from the load listener.
      if (artFile == null) {
        view.getArtView().clearImages();
        ((Fragment) view).startPostponedEnterTransition();
      } else {
        // RESOURCE keeps the decoded image on disk, so a repeated load skips decoding.
        RequestOptions artOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Fragment fragment = (Fragment) view;

        RequestBuilder<Drawable> request = Glide.with(fragment)
            .load(artFile.glideModel())
            .apply(artOptions)
            .listener(new InvokeCallback<>(new ArtLoadedCallback(view)));
        view.getArtView().loadInto(request);
      }
    }

    public static void updateProgressMax(ArtworkView view, int max) {
      if (view.getProgressBar().getMax() != max) {
        view.getProgressBar().setMax(max);
      }

    }

    public static void setTransitionName(ArtworkView view, String value) {
      CrossfadeImageView artView = view.getArtView();
      ViewCompat.setTransitionName(artView, value);
    }

    public static void attachContext(ArtworkView view, Context context,
        GestureEventListener gestureRecognizer, Set gestures) {
      GestureHost.GestureHostUtil.configureGestures(view, context, gestureRecognizer, gestures);
    }
  }
}
