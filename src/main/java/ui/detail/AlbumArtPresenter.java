/*
 * Presents the podcast detail screen with a rounded album-art header, overriding the menu, header,
 * title and art hooks that the inherited bind() calls. Art loads through Glide from an
 * AlbumArtModel keyed on the podcast author. Without an author, a translucent placeholder is shown
 * instead. On resume it subscribes to a filtered track stream whose counts feed an
 * ActionDispatcher until the owner pauses. When transitions are off, it also turns taps on the art
 * into an ArtistArtSelectorScreen event on the default EventBus. The floating action button is
 * re-constrained whenever the art is hidden or shown.
 */
package ui.detail;

import app.albumdetail.DetailViewModel;
import app.albumdetail.MainView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.callback3.InvokeCallback;

import core.AppContext;


import io.reactivex.rxjava3.core.ObservableSource;
import autodispose2.FlowableSubscribeProxy;
import autodispose2.ObservableSubscribeProxy;

import app.dispatch2.ActionDispatcher;

import org.greenrobot.eventbus.EventBus;


import io.reactivex.rxjava3.functions.Consumer;
import app.helpers.ObservableUtils;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.info.view.FileLazyInitializer;

import io.reactivex.rxjava3.schedulers.Schedulers;
import app.library.dao.TrackRepository;

import app.media.AppUtils;
import app.media.Episode;
import app.media.Podcast;

import app.media2.AppHelpers;

import app.nav.screens.ArtistArtSelectorScreen;
import app.nav.screens.NavigationEntry;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Flowable;

import app.query.AlbumColumn;


import com.jakewharton.rxbinding4.view.RxView;



import app.util3.DebugLog;

import kotlin.Unit;

import app.widgets.ListItem;

import art.AlbumArtModel;

import androidx.lifecycle.LifecycleOwner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.ui.shared.view.CustomMetadataView;
import androidx.lifecycle.Lifecycle;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import com.bumptech.glide.Glide;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Subclasses such as CompactPresenter override loadHeaderImage, so the fallback call in loadArt
 * runs whichever version the runtime class provides.
 */
public class AlbumArtPresenter extends DetailPresenter {

    /**
     * The transitionsEnabled flag chooses between pinned and hidden menu items and between plain
     * and rounded art. It also decides whether art taps are listened to.
     */
    public AlbumArtPresenter(MainView fragment, DetailViewModel viewModel, boolean transitionsEnabled) {
        super(fragment, viewModel, transitionsEnabled);
    }

    /**
     * action_hide_artist_art is touched only when transitions are on. action_show_artist_art is
     * hidden in both branches.
     */
    @Override
    public void configureMenu(Menu menu) {
        // Most art actions appear in both branches: this branch pins them to the toolbar, and the
        // else branch hides them.
        if (transitionsEnabled) {
            // Every findItem result is null-checked, so a menu without a given id skips that item
            // instead of failing.
            MenuItem item = menu.findItem(R.id.action_artist_art);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            item = menu.findItem(R.id.action_hide_artist_art);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            item = menu.findItem(R.id.action_refresh_art);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            item = menu.findItem(R.id.action_select_art);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            item = menu.findItem(R.id.action_show_artist_art);
            if (item != null) {
                item.setVisible(false);
            }

            item = menu.findItem(R.id.action_collapse);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return;
            }
        } else {
            MenuItem item = menu.findItem(R.id.action_artist_art);
            if (item != null) {
                item.setVisible(false);
            }

            item = menu.findItem(R.id.action_refresh_art);
            if (item != null) {
                item.setVisible(false);
            }

            item = menu.findItem(R.id.action_select_art);
            if (item != null) {
                item.setVisible(false);
            }

            item = menu.findItem(R.id.action_show_artist_art);
            if (item != null) {
                item.setVisible(false);
            }

            item = menu.findItem(R.id.action_collapse);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    @Override
    public boolean shouldShowHeader() {
        // Because this is always true, bind() passes showArt=true to updateHeader and loadArt runs
        // on every bind; a missing author still falls back to loadHeaderImage.
        return true;
    }

    @Override
    public void loadHeaderImage(boolean animate) {
        MainView mainView = fragment;
        Context context = mainView.getHostContext();
        // Clearing first cancels any pending or finished load into the art view, so a late art
        // result cannot overwrite what this method shows.
        Glide.with(context).clear(mainView.getAlbumArtView());

        // When animating, the art view is removed and the fab is anchored to the app bar;
        // loadArt's animated branch reverses both.
        if (animate) {
            mainView.getAlbumArtView().setVisibility(View.GONE);
            setTopAnchor(true);
        } else {
            Context placeholderContext = mainView.getHostContext();
            RequestManager requestManager = Glide.with(placeholderContext);
            // The placeholder is black at alpha 25 of 255, about 10% opacity.
            RequestBuilder glideRequest = requestManager.load(new ColorDrawable(Color.argb(25, 0, 0, 0)));

            Resources resources = AppContext.resources;
            // The radius is 8 scaled by xdpi/160, so xdpi 480 gives 480/160*8 = 24 px. With no
            // resources the radius is 0, which leaves square corners.
            int roundCornerRadius = resources != null ? AppUtils.roundToInt(resources.getDisplayMetrics().xdpi / 160.0F * 8.0F) : 0;
            ((RequestBuilder) glideRequest.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(roundCornerRadius))))
                    .into(fragment.getAlbumArtView());
        }

        // This runs in both branches, so a postponed enter transition resumes even when no image
        // is loaded.
        mainView.startPostponedEnterTransition();
    }

    @Override
    public void applyTitle(Podcast podcast, boolean animate) {
        MainView mainView = fragment;
        // The animate flag is ignored here; the title and the two metadata lines are set the same
        // way in both modes.
        mainView.getToolbar().setTitle(podcast.name);
        CustomMetadataView metadataView = mainView.getMetadataView();
        if (metadataView != null) {
            ListItem viewList = new ListItem(0);
            // Each line is markup for left alignment, sans-serif typeface and size 18, followed by
            // a %-delimited token; both lines reach populateViews in one ListItem.
            viewList.addLine("<align=left><typeface=sans-serif><size=18>%nm%");
            viewList.addLine("<align=left><typeface=sans-serif><size=18>%co%");

            metadataView.populateViews(viewList);
        }
    }

    @Override
    public final void loadArt(Podcast podcast, boolean animate) {
        String author;
        author = podcast.author;
        // The author string is used for both AlbumArtModel arguments. A null author skips this
        // block and falls through to loadHeaderImage below.
        if (author != null) {
            RequestOptions options;
            // DiskCacheStrategy.ALL keeps both the source data and the transformed result on disk,
            // so a later visit can reuse the rounded bitmap.
            options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            MainView mainView = fragment;

            // This mirrors loadHeaderImage's animated branch in reverse: the art view is shown
            // again and the fab is anchored to the art layout.
            if (animate) {
                mainView.getAlbumArtView().setVisibility(View.VISIBLE);
                setTopAnchor(false);
            }

            Context context = mainView.getHostContext();
            RequestBuilder glideRequest = Glide.with(context).load(new AlbumArtModel(author, author, false));

            // With transitions on, the art is only center-cropped. Otherwise it gets the
            // placeholder's rounded corners, with the radius computed the same way.
            if (transitionsEnabled) {
                glideRequest = (RequestBuilder) glideRequest.centerCrop();
            } else {
                Resources resources = AppContext.resources;
                int roundCornerRadius = resources != null ? AppUtils.roundToInt(resources.getDisplayMetrics().xdpi / 160.0F * 8.0F) : 0;
                glideRequest = (RequestBuilder) glideRequest.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(roundCornerRadius)));
            }

            RequestBuilder finalRequest = glideRequest.apply(options);
            // The listener wraps a FileLazyInitializer built from the view, so its work runs when
            // Glide reports on this request.
            FileLazyInitializer callback = new FileLazyInitializer(mainView, 3);
            finalRequest.listener(new InvokeCallback<>(callback))
                    .into(mainView.getAlbumArtView());
        }

        if (author == null) {
            loadHeaderImage(animate);
        }
    }

    // Re-anchors the top of the floating action button to the app bar or the album art layout
    public final void setTopAnchor(boolean hideFab) {
        // Any throwable is logged with the label safeRun instead of propagating, so a layout
        // problem cannot abort loadArt or loadHeaderImage.
        try {
            View fab = fragment.getFab();
            if (fab != null) {
                ConstraintLayout.LayoutParams params = null;
                ViewGroup.LayoutParams layoutParams = fab.getLayoutParams();
                ConstraintLayout.LayoutParams constraintLayoutParams = null;

                // Only ConstraintLayout parameters carry the bottomToBottom and rightToRight
                // constraints changed below.
                if (layoutParams instanceof ConstraintLayout.LayoutParams)
                    constraintLayoutParams = (ConstraintLayout.LayoutParams) layoutParams;

                if (constraintLayoutParams != null) {
                    // When hideFab is true, the fab's bottom and right edges are tied to the app
                    // bar. When it is false, they are tied to the album art layout, so the fab
                    // follows the visible art.
                    int anchorId = hideFab ? R.id.appbar : R.id.albumArtLayout;
                    constraintLayoutParams.bottomToBottom = anchorId;
                    constraintLayoutParams.rightToRight = anchorId;
                    params = constraintLayoutParams;
                }

                fab.setLayoutParams(params);
            }
        } catch (Throwable cause) {
            DebugLog.logErrorWithCause("safeRun", cause.getMessage(), cause);
        }
    }

    @Override
    public final void onResumeOwner(LifecycleOwner owner) {
        MainView mainView = fragment;
        Context context = mainView.getHostContext();
        // The shared database is built and stored only when none exists yet.
        GMDatabase database = GMDatabase.getInstance(context);
        // Track rows for this podcast id are mapped by DistinctCounter to (track count, distinct
        // album count). The map comes after observeOn, so the counting runs on the main thread
        // while the query is subscribed on io.
        Flowable trackCount =
                TrackRepository.observeTracksFiltered(
                    database.getLyricsDao(), AppUtils.wrapInList(AlbumColumn.ALBUM), null, null, null, null, viewModel.getPodcast().id, null, 94
                )
                .observeOn(AndroidSchedulers.mainThread())
                .map(DistinctCounter.INSTANCE)
                .subscribeOn(Schedulers.io());

        // Scoped to ON_PAUSE, the subscription ends at each pause, and this method subscribes
        // again on the next resume.
        FlowableSubscribeProxy lastTrackCount = (FlowableSubscribeProxy) trackCount.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE)));
        // Each count pair goes to an ActionDispatcher bound to this presenter; errors go to
        // ObservableUtils.zeroCounter(), and completion does nothing.
        lastTrackCount.subscribe(ObservableUtils.identity(new ActionDispatcher(this, 7)), ObservableUtils.zeroCounter(), Functions.EMPTY_ACTION);

        // Art taps open the selector only in non-transition mode, where configureMenu hides the
        // select-art action.
        if (!transitionsEnabled) {
            Observable viewHelper = RxView.clicks(mainView.getAlbumArtView());
            // This scope names no end event, so AutoDispose picks the event that corresponds to
            // the lifecycle's current state.
            AutoDisposeConverter scopeHolder = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner.getLifecycle()));

            ObservableSubscribeProxy albumArtObservable = (ObservableSubscribeProxy) viewHelper.to(scopeHolder);
            albumArtObservable.subscribe(new Consumer() {
                @Override
                public final void accept(Object t) {
                    Unit it = (Unit) t;
                    DetailViewModel detailViewModel = AlbumArtPresenter.this.viewModel;
                    EventBus eventBus = EventBus.getDefault();
                    NavigationEntry entry1 = new ArtistArtSelectorScreen();
                    Podcast podcast = detailViewModel.getPodcast();
                    // The Episode carries the podcast id, the author as description, the name and
                    // the release date. writeArtist stores it in the screen's arguments before the
                    // screen is posted.
                    Episode entry2 = new Episode(podcast.id);
                    entry2.description = podcast.author;
                    entry2.name = podcast.name;
                    entry2.date = podcast.releaseDate;
                    app.util5.AppUtils.writeArtist(entry1.arguments, entry2);
                    eventBus.post(entry1);
                }
            });
        }
    }
}
