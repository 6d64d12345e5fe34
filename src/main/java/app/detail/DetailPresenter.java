/*
 * Binds an album from the source AlbumDetailsPresenter onto the host MediaListView, starting from
 * onStart, which calls bind. bind may resize the cover, then calls bindCover and bindTitle;
 * bindCover either loads the cover with Glide through loadCover or falls back to showPlaceholder.
 * Either way the host's postponed enter transition gets started, by a TransitionStarter when the
 * load finishes or directly in showPlaceholder. setFabPosition re-anchors the floating action
 * button and attaches or detaches a scroll listener, while bindTitle drives either the plain
 * toolbar or the collapsing app bar with a ToolbarOffsetListener; both listeners are created once
 * and kept in fields.
 */
package app.detail;


import prirelor.gmmp.R;
import app.viewmodel.BaseAdViewModel;
import album.AlbumDetails;
import app.album.details.AlbumDetailsPresenter;
import app.album.details.MediaListView;
import app.callback3.InvokeCallback;
import app.fab.FabScrollListener;
import app.helpers.TextUtils2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import art.AlbumArtModel;
import app.media.Release;
import core.AppContext;
import app.util3.DebugLog;

import android.content.Context;
import android.content.res.Resources;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.afollestad.aesthetic.views.AestheticSubtitleCollapsingToolbarLayout;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binds album details (title, subtitle and cover) to a [MediaListView].
 */
public class DetailPresenter extends BaseAdViewModel {

   /**
    * Created on the first setFabPosition call and reused, so the same instance can later be
    * removed from the RecyclerView.
    */
   public FabScrollListener subtitleListener;
   /**
    * Created on the first collapsing-layout bindTitle and then reused; removing it before adding
    * only works because it is the same object each time.
    */
   private ToolbarOffsetListener offsetListener;
   public final MediaListView host;
   public final AlbumDetailsPresenter source;
   /**
    * When true, bindTitle writes to the plain toolbar, and the cover view is shown by loadCover or
    * hidden by showPlaceholder.
    */
   public final boolean showHeader;
   /**
    * Only a value of 1.8 or more, together with showHeader, lets bind set the cover's percent
    * width from the default card ratio.
    */
   public final float scaleFactor;

   public DetailPresenter(MediaListView host, AlbumDetailsPresenter source, boolean showHeader, float scaleFactor) {
      this.host = host;
      this.source = source;
      this.showHeader = showHeader;
      this.scaleFactor = scaleFactor;
   }

   /**
    * Reads the boolean held by the preference from source.provide(); bind uses it to decide
    * whether to set the title from the filter query and whether to load the cover.
    */
   public boolean isFabVisible() {
      return this.source.provide().getValue();
   }
   /**
    * False only when the source is in drawer mode and showHeader is false; drawer mode with a
    * header still returns true.
    */
   public boolean shouldShowBackdrop() {
      return !source.isInDrawerMode() || showHeader;
   }

   /**
    * Clearing the Glide request first keeps a load still in flight from filling the cover after it
    * has been hidden.
    */
   public void showPlaceholder(boolean hideCover) {
      MediaListView detailsView = this.host;

      Context viewContext = detailsView.getHostContext();
      Glide.with(viewContext).clear(
         detailsView.getCoverImageView());

      View view = detailsView.getRootView();
      if (view != null) {
         view.setVisibility(View.GONE);
      }

      view = detailsView.getContentView();
      if (view != null) {
         view.setVisibility(View.GONE);
      }

      // With hideCover the FAB is anchored to the bottom view and its scroll listener attached,
      // since the cover is gone.
      if (hideCover) {
         detailsView.getCoverImageView().setVisibility(View.GONE);

         this.setFabPosition(true);
      }

      // No load callback runs on this path; loadCover starts the same transition from its
      // TransitionStarter instead.
      detailsView.startPostponedEnterTransition();
   }
   public void bindToolbar(AlbumDetails details) {
         this.host.showNowPlaying(details,
            this.shouldShowBackdrop());
         this.bindSubtitle(details);
   }
   public void bindTitle( Release album, boolean showHeader) {
      MediaListView detailsView = this.host;
      String artistName;
      if (showHeader) {
         Toolbar toolbar = detailsView.getToolbar();
         toolbar.setTitle(album.name);
         toolbar = detailsView.getToolbar();
         String subtitle = album.artistName;
         // Falls back to album.subtitle when artistName is null or TextUtils2.emptyToNull returns
         // null for it; otherwise the assignment inside the condition keeps the converted value.
         if (subtitle == null || (subtitle = TextUtils2.emptyToNull(subtitle)) == null) {
            subtitle = album.subtitle;
         }

         toolbar.setSubtitle(subtitle);

      } else {
         AppBarLayout appbar = detailsView.getAppBarLayout();
         if (appbar != null) {

          // Removing before adding keeps a single registration on the app bar however often
          // bindTitle runs; without it each bind would add another fade listener.
          if (offsetListener == null) {
             offsetListener = new ToolbarOffsetListener(host);
          }
          appbar.removeOnOffsetChangedListener(offsetListener);
          appbar.addOnOffsetChangedListener(offsetListener);
         }

         SubtitleCollapsingToolbarLayout appbarController = detailsView.getAppBarController();

         if (appbarController != null) {
            appbarController.setTitle(album.name);
            String subtitle = album.artistName;
            if (subtitle == null || (subtitle = TextUtils2.emptyToNull(subtitle)) == null) {
               subtitle = album.subtitle;
            }
            appbarController.setSubtitle(subtitle);

            artistName = album.coverUrl;
            appbarController = detailsView.getAppBarController();
            AestheticSubtitleCollapsingToolbarLayout aAppbarController = appbarController instanceof AestheticSubtitleCollapsingToolbarLayout ?
               (AestheticSubtitleCollapsingToolbarLayout) appbarController : null;

            // The expanded-title colour override applies only when the album has a cover and the
            // layout is the Aesthetic variant.
            if (artistName != null && aAppbarController != null) {
               aAppbarController.setOverrideExpandedColor(-1);
            }
         }
      }



   }

   /**
    * Requests a square image sized to the shorter screen side, for example 1080x1080 on a
    * 1080x2340 screen, with Glide's automatic disk caching.
    */
   public void loadCover(Release albumNowPlaying, boolean showHeader) {
      String coverImage = albumNowPlaying.coverUrl;
      String coverUrl;
      // album.coverUrl is used as the cover source. When it is null, the placeholder path runs
      // instead.
      if (coverImage != null) {

         MediaListView detailsView = this.host;
         Size screenSize = detailsView.getScreenSize();
         int i = Math.min(screenSize.getWidth(), screenSize.getHeight());
         RequestOptions requestOptions
            = (new RequestOptions()).override(i, i).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
         // With a header the cover becomes visible, the FAB is anchored to the list and its scroll
         // listener removed, the reverse of showPlaceholder(true).
         if (showHeader) {
            detailsView.getCoverImageView()
               .setVisibility(View.VISIBLE);
            this.setFabPosition(false);
         }

         View contentView = detailsView.getRootView();

         if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
         }

         contentView = detailsView.getContentView();
         if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
         }

         Context viewContext = detailsView.getHostContext();
         // The kind-0 TransitionStarter, wrapped in an InvokeCallback as the request listener,
         // starts the postponed transition and, when transition animations are enabled, schedules
         // delayed DeferredRunnable posts for the host.
         Glide.with(viewContext).load(new AlbumArtModel(coverImage, coverImage, false))
            .apply(requestOptions)
            .listener(new InvokeCallback<>(new TransitionStarter(detailsView,
               this, 0))).into(detailsView.getCoverImageView());
         coverUrl = coverImage;
      } else {
         coverUrl = null;
      }

      // A null coverUrl falls back to the placeholder, which hides the root and content views and,
      // when showHeader is true, also the cover.
      if (coverUrl == null) {
         this.showPlaceholder(showHeader);
      }

   }
    /**
     * showCover false takes the placeholder path even when the album has a cover URL; bind passes
     * isFabVisible() here.
     */
    public final void bindCover(Release album, boolean showCover) {
      boolean showHeader = this.showHeader;

      if (showCover) {
         this.loadCover(album, showHeader);
      } else {
         this.showPlaceholder(showHeader);
      }

   }
    /**
     * Same artist-or-subtitle fallback as bindTitle, applied to the plain toolbar for the details'
     * album.
     */
    public void bindSubtitle(AlbumDetails details) {
      Toolbar toolbar = this.host.getToolbar();
      Release album = details.getAlbum();
      String info = album.artistName;
      if (info == null || (info = TextUtils2.emptyToNull(info)) == null) {
         info = album.subtitle;
      }
      toolbar.setSubtitle(info);
   }

   /** The screen started, its views exist: the album is bound to them. */
   @Override
   public void onStart() {
      bind();
   }

   @Override
   public void bind() {
        var sourcePresenter = this.source;
        Release release = sourcePresenter.getAlbum();
      var detailsView = this.host;

      // Nothing is bound when host is null; the cover width is set before bindCover so the image
      // loads into the resized view.
      if (detailsView != null) {
         boolean showHeader = this.showHeader;
          boolean isFabVisible = false;
         if (showHeader && this.scaleFactor >= 1.8F) {
            View coverView = detailsView.getCoverImageView();
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();


            ConstraintLayout.LayoutParams constraintParams = null;
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
               constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
            }

            if (constraintParams != null) {
               // Stays 0.0 when AppContext.resources is null; otherwise it is the float read from
               // R.fraction.default_card_ratio through a TypedValue.
               float ratio = 0.0F;
               Resources resources = AppContext.resources;
               if (resources != null) {
            	   TypedValue value = new TypedValue() ;
                  resources.getValue(R.fraction.default_card_ratio, value, true);
                  ratio = value.getFloat();
               }



               constraintParams.matchConstraintPercentWidth = ratio;
               coverView.setLayoutParams(constraintParams);
            }
         }

          isFabVisible = isFabVisible();
          if(isFabVisible) {
            detailsView.setTitle(sourcePresenter.getFilterQuery());
         }
           // isFabVisible() is read again right before bindCover, so the cover decision uses the
           // preference value at that point.
           isFabVisible = isFabVisible();
          bindCover(release, isFabVisible);
           bindTitle(release, showHeader);
      }
   }
   /** Resets the content's bottom margin for the page's layout; the base layout keeps its margin. */
   public void resetBottomMargin() {
   }

   /**
    * true constrains the FAB's bottom and right edges to distortableView and registers the scroll
    * listener, while false constrains them to playlists_playlist_list and unregisters it;
    * remove-then-add keeps one registration.
    */
   public final void setFabPosition(boolean attachToBottom) {
      try {
         MediaListView detailsView = this.host;
         FloatingActionButton fabButton = detailsView.getFab();
         if(null != fabButton)  {
         ViewGroup.LayoutParams fabParamsBroken = fabButton.getLayoutParams();
         ConstraintLayout.LayoutParams appliedParams = null;
         ConstraintLayout.LayoutParams fabParams = null;
         if (fabParamsBroken instanceof ConstraintLayout.LayoutParams) {
               fabParams = (ConstraintLayout.LayoutParams) fabParamsBroken ;
         }

         if(fabParams != null) {
            final int toDo;

            if(attachToBottom) {
                toDo = R.id.distortableView;
                  fabParams.bottomToBottom = toDo;
            } else {
                toDo = R.id.playlists_playlist_list;
                  fabParams.bottomToBottom = toDo;
            }

            fabParams.rightToRight = toDo;
            appliedParams = fabParams;
         }

         fabButton.setLayoutParams(appliedParams);
            FabScrollListener scrollListener = this.subtitleListener;
            if (scrollListener == null) {
            final FabScrollListener new_subtitleListener = new FabScrollListener(fabButton);
            this.subtitleListener = new_subtitleListener;
            scrollListener = new_subtitleListener;
         }

         if(attachToBottom) {
                detailsView.getRecyclerView().removeOnScrollListener(scrollListener);
                detailsView.getRecyclerView().addOnScrollListener(scrollListener);
         } else {
                detailsView.getRecyclerView().removeOnScrollListener(scrollListener);
         }
      }
      } catch (Throwable e) {
         // Any Throwable, such as a failed call on a missing view, is logged under the "safeRun"
         // tag and swallowed, so callers like loadCover carry on.
         DebugLog.error("safeRun", e.getMessage(), e);
      }

   }

}
