/*
 * Drives the now-playing layout of a Fragment that shows a cover image, an optional background,
 * metadata and a seek bar. loadArtwork shows the cover and loads it through Glide with a
 * transformation picked by the art style, narrows the metadata column on tablets, and hands the
 * background to a handler chosen from the style. With no artwork, updateLayout hides the cover and
 * gives the metadata full width. bindLifecycle subscribes to seek-bar changes, and updateText
 * writes the dragged position into the title view while dragging.
 */
package app.player3;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import art.Artwork;
import core.AppContext;
import app.device.DeviceInfo;
import app.dispatch4.SeekBarHost;
import app.dispatch4.StateDispatcher;
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent;
import app.helpers.ObservableUtils;
import app.helpers.TaskHelpers;
import app.media.controls.MediaButtonView;
import app.compat.MiscUtils;
import app.nowplaying.NowPlayingLayout;
import app.nowplaying.NowPlayingPresenter;
import app.playinginfo.PlayingInfoArtStyle;
import app.playinginfo.PlayingInfoView;
import io.reactivex.rxjava3.core.Observable;
import app.scope.ScopeHolder;
import app.media2.AppHelpers;
import app.text.SpanBuilder;
import app.media.AppUtils;
import app.util2.DataUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.CrossfadeImageView;
import prirelor.gmmp.ui.shared.view.CustomMetadataView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.MultiTransformation;

import java.util.ArrayDeque;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;

public interface MediaView2 extends PlayingInfoView, MediaButtonView, SeekBarHost,
    PostponedTransition {

  CustomMetadataView getMetadataView4();

  CrossfadeImageView getCoverView();

  CrossfadeImageView getBackgroundView();

  TextView getTitleView();

  View getContainerView();

  int getLayoutMode();

  final class MediaViewHelper {

    public static void updateLayout(MediaView2 view, boolean isAudioMode) {
      // Tablets remove the cover from the layout (GONE, 8) so the metadata can take its space;
      // phones keep its space (INVISIBLE, 4).
      int visibility = DeviceInfo.isTablet ? 8 : 4;
      view.getCoverView().setVisibility(visibility);
      // The container is hidden only when there is no artwork at all; the coverStyle 4 path passes
      // false and keeps it.
      if (isAudioMode) {
        View containerView = view.getContainerView();
        if (containerView != null) {
          containerView.setVisibility(visibility);
        }
      }

      view.getCoverView().clearImages();
      if (DeviceInfo.isTablet) {
        int layoutMode = view.getLayoutMode();
        NowPlayingLayout defaultLayout = NowPlayingLayout.LAYOUT_1;
        // On tablets with any layout mode other than 1, the metadata view takes the full
        // constraint width. This only applies when its params are ConstraintLayout params;
        // otherwise nothing changes.
        if (layoutMode != 1) {
          View metadataView = view.getMetadataView4();
          ViewGroup.LayoutParams layoutParams = metadataView.getLayoutParams();
          ConstraintLayout.LayoutParams constraintParams =
              layoutParams instanceof ConstraintLayout.LayoutParams
                  ? (ConstraintLayout.LayoutParams) layoutParams
                  : null;
          if (constraintParams != null) {
            constraintParams.matchConstraintPercentWidth = 1.0F;
            metadataView.setLayoutParams(constraintParams);
          }
        }
      }
    }

    public static void updateText(MediaView2 view, SeekBarChangeEvent event) {
      // Only while the seek bar is being dragged does the title view get the formatted seek-bar
      // progress.
      if (view.isDragging()) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        ArrayDeque stack = new ArrayDeque<>();
        ArrayDeque sizeStack = new ArrayDeque<>();
        ArrayDeque colorStack = new ArrayDeque<>();
        spannableStringBuilder.append(MiscUtils.formatTime(view.getSeekBar2().getProgress()));
        TextView textView = view.getTitleView();

        while (!stack.isEmpty()) {
          SpanBuilder.SpanEntry entry = (SpanBuilder.SpanEntry) stack.removeLast();
          Object span = entry.span;
          int index = spannableStringBuilder.length();
          spannableStringBuilder.setSpan(span, entry.start, index, 17);
          String kind = entry.kind;
          if (kind.equals("RelativeSizeSpan")) {
            sizeStack.pop();
            continue;
          }
          if (kind.equals("ForegroundColorSpan")) {
            colorStack.pop();
          }
        }

        textView.setText(spannableStringBuilder);
      }
    }

    public static void loadArtwork(final MediaView2 view,
        Artwork artFile, PlayingInfoArtStyle playingInfo) {
      if (artFile != null) {
        view.getCoverView().setVisibility(View.VISIBLE);
        View containerView = view.getContainerView();
        if (containerView != null) {
          containerView.setVisibility(View.VISIBLE);
        }

        RequestOptions artOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // coverStyle 4 shows no cover: updateLayout hides it as when there is no art, but the
        // background below is still bound.
        int coverStyle = playingInfo.coverStyle;
        if (coverStyle != 4) {
          RequestBuilder requestBuilder = Glide.with(view.getCoverView()).load(artFile.glideModel());
          boolean cropToFit = playingInfo.cropToFit;
          BitmapTransformation transformation;
          BaseRequestOptions transformed;
          // Style 1 is a plain crop or fit, 2 adds rounded corners, and 3 is a circle crop; any
          // other value loads with no transformation.
          if (coverStyle != 1) {
            // The corner radius is 12dp converted with xdpi: at an xdpi of 320 it is 320 / 160 *
            // 12 = 24 px. Without Resources the radius is 0.
            if (coverStyle == 2) {
              Resources resources;
              Resources resources2;
              // Cropped or fitted cover with rounded corners of 12dp
              transformed = requestBuilder.transform(cropToFit
                  ? new MultiTransformation<>(new CenterCrop(),
                  new RoundedCorners((resources = AppContext.resources) != null
                  ? AppUtils.roundToInt(resources.getDisplayMetrics().xdpi / 160.0F * 12.0F) : 0))
                  : new MultiTransformation<>(new FitCenter(),
                  new RoundedCorners((resources2 = AppContext.resources) != null
                  ? AppUtils.roundToInt(resources2.getDisplayMetrics().xdpi / 160.0F * 12.0F) : 0)));
              requestBuilder = (RequestBuilder) transformed;
            } else if (coverStyle == 3) {
              transformation = new CircleCrop();
              transformed = requestBuilder.transform(transformation);
              requestBuilder = (RequestBuilder) transformed;
            }
          } else {
            transformation = cropToFit ? new CenterCrop() : new FitCenter();
            transformed = requestBuilder.transform(transformation);
            requestBuilder = (RequestBuilder) transformed;
          }

          // Disk caching is added after the transformation, then the cover view runs the request.
          RequestBuilder request = requestBuilder.apply(artOptions);
          view.getCoverView().loadInto(request);
          if (DeviceInfo.isTablet) {
            int layoutMode = view.getLayoutMode();
            NowPlayingLayout defaultLayout = NowPlayingLayout.LAYOUT_1;
            // On tablets the metadata column is narrowed to the fraction stored in
            // mini_player_art_ratio, leaving room beside the cover; missing Resources give 0.
            if (layoutMode != 1) {
              View metadataView = view.getMetadataView4();
              ViewGroup.LayoutParams layoutParams = metadataView.getLayoutParams();
              ConstraintLayout.LayoutParams constraintParams =
                  layoutParams instanceof ConstraintLayout.LayoutParams
                      ? (ConstraintLayout.LayoutParams) layoutParams
                      : null;
              if (constraintParams != null) {
                Resources resources = AppContext.resources;
                float value;
                if (resources != null) {
                  TypedValue outValue = new TypedValue();
                  resources.getValue(R.dimen.mini_player_art_ratio, outValue, true);
                  value = outValue.getFloat();
                } else {
                  value = 0.0F;
                }
                constraintParams.matchConstraintPercentWidth = value;
                metadataView.setLayoutParams(constraintParams);
              }
            }
          }
        } else {
          updateLayout(view, false);
        }

        // The background needs a Context, so the view must be a Fragment that is attached. When it
        // is detached or has no background view, background binding is skipped.
        Context context = ((Fragment) view).getContext();
        CrossfadeImageView backgroundView = view.getBackgroundView();
        if (context != null && backgroundView != null) {
          View backgroundContainer = view.getContainerView();
          // DataUtils picks the handler from the art style; the handler binds the artwork to the
          // background view and its container.
          DataUtils.selectHandler(playingInfo)
              .bindBackground(context, artFile, playingInfo, backgroundView, backgroundContainer);
          return;
        }
      } else {
        // With no artwork, the cover and its container are hidden and the background's images are
        // cleared.
        updateLayout(view, true);
        CrossfadeImageView backgroundView = view.getBackgroundView();
        if (backgroundView != null) {
          backgroundView.clearImages();
        }
      }
    }

    /**
     * Seek bar events are observed on the main thread (their handlers mark the view as dragging
     * and show the dragged position). The subscription is bound to the scope wrapped from this view.
     */
    public static void bindLifecycle(final MediaView2 client, NowPlayingPresenter presenter) {
      Observable observable = AppUtils.seekBarChanges(client.getSeekBar2())
          .observeOn(AndroidSchedulers.mainThread());
      ScopeHolder scopeHolder = AppHelpers.wrapProvider(client);
      TaskHelpers.emitPair(ObservableUtils.identity(new StateDispatcher(0, client, presenter)),
          ObservableUtils.zeroCounter(), (ObservableSubscribeProxy) observable.to(AutoDispose.autoDisposable(scopeHolder.scope)));
    }
  }
}
