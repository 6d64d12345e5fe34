/*
 * Variant of AlbumArtPresenter that reports a cover as always wanted, titles the plain toolbar,
 * fills a metadata block from two template lines, and rounds the artwork corners on phones. On
 * tablet layouts it shows or hides the artwork view and re-anchors the floating action button to
 * one of two constraint targets to match, rather than hiding the content views. When onResumeOwner
 * runs, it starts a track-count subscription that ends on pause. On phones it also starts a click
 * handler on the artwork that posts an artwork-selector screen to the EventBus.
 */
package app.ui.album;

import com.bumptech.glide.load.MultiTransformation;


import autodispose2.AutoDispose;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.artist.AlbumArtPresenterFragment;
import app.artist.ArtistDetailsFragment;
import kotlin.Unit;
import app.callback3.InvokeCallback;
import app.functions.CallbackDispatcher;
import core.AppContext;
import app.media2.AppHelpers;
import app.library.LazyInvoker;
import app.library.dao.TrackRepository;
import app.util3.DebugLog;
import app.media.AppUtils;
import app.media.Episode;
import app.nav.screens.ArtistArtSelectorScreen;
import app.nav.screens.NavigationEntry;
import app.query.AlbumColumn;
import app.helpers.ObservableUtils;
import app.widgets.ListItem;

import art.AlbumArtModel;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.ui.shared.view.CustomMetadataView;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import androidx.room.Room;
import autodispose2.FlowableSubscribeProxy;
import autodispose2.ObservableSubscribeProxy;
import com.bumptech.glide.Glide;

public class PhoneAlbumArtPresenter extends AlbumArtPresenter {
    public PhoneAlbumArtPresenter(AlbumArtPresenterFragment fragment, ArtistDetailsFragment albumFrag, boolean isTablet) {
        super(fragment, albumFrag, isTablet);
    }

    @Override
    public void applyTitle(Episode episode, boolean tablet) {
        AlbumArtPresenterFragment fragment = this.fragment;
        fragment.getToolbar().setTitle(episode.name);
        CustomMetadataView metadataView = fragment.getMetadataView();
        if (metadataView != null) {
            ListItem listItem = new ListItem(0);
            listItem.addLine("<align=left><typeface=sans-serif><size=18>%nm%");
            listItem.addLine("<align=left><typeface=sans-serif><size=18>%co%");
            metadataView.populateViews(listItem);
        }
    }

    @Override
    public final void loadArtwork(Episode episode, boolean tablet) {
        String str = episode.description;
        if (str != null) {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            AlbumArtPresenterFragment fragment = this.fragment;
            // The tablet argument controls visibility and anchoring, while this.isTablet below
            // chooses the transformation; applyArtwork passes this.isTablet for both, so they
            // agree on that path. 0 is View.VISIBLE, and setArtworkAnchor(false) pins the button
            // to the end target.
            if (tablet) {
                fragment.getAlbumArtView().setVisibility(0);
                setArtworkAnchor(false);
            }
            Context requireContext = fragment.requireContext();
            RequestBuilder request = Glide.with(requireContext).load(new AlbumArtModel(str, str, false));
            RequestBuilder transformed;
            if (this.isTablet) {
                request.getClass();
                transformed = (RequestBuilder) request.centerCrop();
            } else {
                Resources resources;
                // Phones get a center crop plus rounded corners whose radius is 8 scaled by xdpi /
                // 160 and rounded to an int. For example, xdpi 480 gives 480 / 160 * 8 = 24 px.
                // Without AppContext.resources the radius is 0.
                transformed = (RequestBuilder) request.transform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners((resources = AppContext.resources) != null ? AppUtils.roundToInt(resources.getDisplayMetrics().xdpi / 160.0f * 8.0f) : 0)));
            }
            RequestBuilder builder = transformed.apply(options);
            builder.listener(new InvokeCallback<>(new LazyInvoker(fragment, 4))).into(fragment.getAlbumArtView());
        } else {
            str = null;
        }
        if (str == null) {
            showPlaceholder(tablet);
        }
    }

    /**
     * When artHidden is true, both the bottom and right constraints of the button point to
     * album_art_constraint_start; otherwise they point to album_art_constraint_end. Any Throwable
     * thrown inside is caught and logged under "safeRun" and does not reach the caller.
     */
    public final void setArtworkAnchor(boolean artHidden) {
        try {
            View fab = this.fragment.getFab();
            if (fab != null) {
                ViewGroup.LayoutParams layoutParams = fab.getLayoutParams();
                ConstraintLayout.LayoutParams anchoredParams = null;
                ConstraintLayout.LayoutParams constraintParams = layoutParams instanceof ConstraintLayout.LayoutParams ? (ConstraintLayout.LayoutParams) layoutParams : null;
                if (constraintParams != null) {
                    if (artHidden) {
                        constraintParams.bottomToBottom = R.id.album_art_constraint_start;
                        constraintParams.rightToRight = R.id.album_art_constraint_start;
                    } else {
                        constraintParams.bottomToBottom = R.id.album_art_constraint_end;
                        constraintParams.rightToRight = R.id.album_art_constraint_end;
                    }
                    anchoredParams = constraintParams;
                }
                fab.setLayoutParams(anchoredParams);
            }
        } catch (Throwable th) {
            DebugLog.logErrorWithCause("safeRun", th.getMessage(), th);
        }
    }

    @Override
    public void setupMenu(Menu menu) {
        // On tablets, the play item is hidden and the others are promoted to always-show. On
        // phones, all of these items are hidden. Items that are absent are skipped.
        if (this.isTablet) {
            MenuItem findItem = menu.findItem(R.id.action_play);
            if (findItem != null) {
                findItem.setVisible(false);
            }
            MenuItem findItem2 = menu.findItem(R.id.action_sort);
            if (findItem2 != null) {
                findItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuItem findItem3 = menu.findItem(R.id.action_enqueue);
            if (findItem3 != null) {
                findItem3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuItem findItem4 = menu.findItem(R.id.action_tag_editor);
            if (findItem4 != null) {
                findItem4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuItem findItem5 = menu.findItem(R.id.action_shuffle);
            if (findItem5 != null) {
                findItem5.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            MenuItem findItem6 = menu.findItem(R.id.action_add_to_playlist);
            if (findItem6 != null) {
                findItem6.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return;
            }
            return;
        }
        MenuItem findItem7 = menu.findItem(R.id.action_play);
        if (findItem7 != null) {
            findItem7.setVisible(false);
        }
        MenuItem findItem8 = menu.findItem(R.id.action_enqueue);
        if (findItem8 != null) {
            findItem8.setVisible(false);
        }
        MenuItem findItem9 = menu.findItem(R.id.action_tag_editor);
        if (findItem9 != null) {
            findItem9.setVisible(false);
        }
        MenuItem findItem10 = menu.findItem(R.id.action_shuffle);
        if (findItem10 != null) {
            findItem10.setVisible(false);
        }
        MenuItem findItem11 = menu.findItem(R.id.action_add_to_playlist);
        if (findItem11 != null) {
            findItem11.setVisible(false);
        }
    }

    /**
     * Returns true for this class, so applyArtwork goes to loadArtwork, and apply sets the
     * fragment title on non-tablet layouts.
     */
    @Override
    public boolean shouldShowCover() {
        return true;
    }

    @Override
    public void showPlaceholder(boolean tablet) {
        AlbumArtPresenterFragment fragment = this.fragment;
        Context requireContext = fragment.requireContext();
        Glide.with(requireContext).clear(fragment.getAlbumArtView());
        if (tablet) {
            fragment.getAlbumArtView().setVisibility(8);
            setArtworkAnchor(true);
        } else {
            RequestManager requestManager = Glide.with(fragment.requireContext());
            int argb = Color.argb(25, 0, 0, 0);
            Resources resources;
            ((RequestBuilder) requestManager.load(new ColorDrawable(argb))
                    .transform(new MultiTransformation<>(new CenterCrop(),
                    new RoundedCorners((resources = AppContext.resources) != null ? AppUtils.roundToInt(resources.getDisplayMetrics().xdpi / 160.0f * 8.0f) : 0))))
                    .into(fragment.getAlbumArtView());
        }
        fragment.startPostponedEnterTransition();
    }

    @Override
    public final void onResumeOwner(LifecycleOwner owner) {
        AlbumArtPresenterFragment fragment = this.fragment;
        Context context = fragment.requireContext();
        // Room database, built on first use.
        // Built once with both migrations, added in order, then cached in GMDatabase.instance for
        // later calls.
        GMDatabase database = GMDatabase.getInstance(context);
        // Observes tracks filtered by AlbumColumn.ALBUM and the current item's id on the io
        // scheduler. UniqueCountMapper turns each emitted list into a pair of total count and
        // distinct album count, which is delivered on the main thread.
        Flowable counts = TrackRepository.observeTracksFiltered(database.trackDao(), AppUtils.wrapInList(AlbumColumn.ALBUM), null, null,
                this.album.requireLibraryState().id, null, null, null, 118).subscribeOn(Schedulers.io()).map(UniqueCountMapper.instance)
                .observeOn(AndroidSchedulers.mainThread());
        // Disposal is tied to ON_PAUSE, so the subscription from one resume ends before the next
        // resume creates another.
        AutoDisposeConverter pauseScope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_PAUSE));
        // Each pair goes to CallbackDispatcher(this, 7) through toConsumer, errors go to the
        // shared error logger, and completion does nothing.
        Consumer onNext = ObservableUtils.toConsumer(new CallbackDispatcher(this, 7));
        Consumer onError = ObservableUtils.errorLogger();
        FlowableSubscribeProxy scoped = (FlowableSubscribeProxy) counts.to(pauseScope);
        Action onComplete = Functions.EMPTY_ACTION;
        // RequestMax requests an unbounded amount on subscribe, so emissions are not held back by
        // backpressure.
        scoped.subscribe(new LambdaSubscriber<>(onNext, onError, onComplete, FlowableInternalHelper.RequestMax.INSTANCE));
        if (!this.isTablet) {
            // Tapping the artwork opens the artwork selector for this item.
            io.reactivex.rxjava3.core.Observable clicks = com.jakewharton.rxbinding4.view.RxView.clicks(fragment.getAlbumArtView());
            // Scoped to the owner's lifecycle rather than to a fixed event, so AutoDispose ends it
            // at the event that corresponds to the state at subscription.
            AutoDisposeConverter lifecycleScope = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner.getLifecycle()));
            Consumer onClick = new Consumer() {
                @Override
                public final void accept(Object o) {
                    Unit unit = (Unit) o;
                    ArtistDetailsFragment albumFrag = PhoneAlbumArtPresenter.this.album;
                    EventBus eventBus = EventBus.getDefault();
                    NavigationEntry screen = new ArtistArtSelectorScreen();
                    // The copy is written into the new screen's own arguments Bundle before the
                    // screen is posted, so the screen already carries it when delivered.
                    Bundle arguments = screen.arguments;
                    Episode episode = albumFrag.requireLibraryState();
                    // Only id, description, name and date are copied into the selector
                    // screen's arguments.
                    Episode copy = new Episode(episode.id);
                    copy.description = episode.description;
                    copy.name = episode.name;
                    copy.date = episode.date;
                    app.util5.AppUtils.writeArtist(arguments, copy);
                    eventBus.post(screen);
                }
            };
            ((ObservableSubscribeProxy) clicks.to(lifecycleScope)).subscribe(onClick);
        }
    }
}
