/*
 * Fills an album-style details screen from the Episode held by the ArtistDetailsFragment, working
 * through the views of the AlbumArtPresenterFragment. apply is the entry point: it reads the
 * episode, chooses artwork or a placeholder through shouldShowCover, sets the titles, and hides
 * the tab strip when the pager has one entry. loadArtwork shows the content and main views and
 * starts a Glide request whose listener is a TransitionStarter. showPlaceholder clears the image,
 * hides those views and starts the transition itself. Subclasses override these methods.
 */
package app.ui.album;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.util.Size;
import android.view.Menu;
import android.view.View;

import app.artist.AlbumArtPresenterFragment;
import app.artist.ArtistDetailsFragment;
import app.callback3.InvokeCallback;
import app.media.Episode;
import app.viewmodel.BaseAdViewModel;

import art.AlbumArtModel;

import com.afollestad.aesthetic.views.AestheticSubtitleCollapsingToolbarLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;

import java.util.List;
import com.bumptech.glide.Glide;

public class AlbumArtPresenter extends BaseAdViewModel {
    public final ArtistDetailsFragment album;
    public final AlbumArtPresenterFragment fragment;
    public final boolean isTablet;

    public AlbumArtPresenter(AlbumArtPresenterFragment fragment, ArtistDetailsFragment albumFrag, boolean isTablet) {
        this.fragment = fragment;
        this.album = albumFrag;
        this.isTablet = isTablet;
    }

    /**
     * On non-tablet layouts the name goes into the collapsing toolbar, and each call adds a new
     * ToolbarAlphaListener to the app bar. On tablets the name goes straight onto the plain
     * toolbar.
     */
    public void applyTitle(Episode episode, boolean tablet) {
        AlbumArtPresenterFragment fragment = this.fragment;
        if (!tablet) {
            AppBarLayout appBarLayout4 = fragment.getAppBarLayout();
            if (appBarLayout4 != null) {
                appBarLayout4.addOnOffsetChangedListener(new ToolbarAlphaListener(fragment));
            }
            SubtitleCollapsingToolbarLayout appBarBehavior = fragment.getAppBarBehavior();
            if (appBarBehavior != null) {
                appBarBehavior.setTitle(episode.name);
                String title = episode.name;
                SubtitleCollapsingToolbarLayout appBarBehavior2 = fragment.getAppBarBehavior();
                AestheticSubtitleCollapsingToolbarLayout subtitleLayout = appBarBehavior2 instanceof AestheticSubtitleCollapsingToolbarLayout ? (AestheticSubtitleCollapsingToolbarLayout) appBarBehavior2 : null;
                // The expanded-color override is set only when the episode has a name and the
                // layout is the Aesthetic subclass; a plain SubtitleCollapsingToolbarLayout is
                // left unchanged.
                if (title != null && subtitleLayout != null) {
                    subtitleLayout.setOverrideExpandedColor(-1);
                }
            }
        } else {
            fragment.getToolbar().setTitle(episode.name);
        }
    }

    /**
     * episode.description is the artwork source, and null falls through to showPlaceholder.
     * expanded is the inverse of tablet and goes to both TransitionStarter and setExpanded, so
     * phones get an expanded app bar and tablets a collapsed one.
     */
    public void loadArtwork(Episode episode, boolean tablet) {
        boolean expanded = !tablet;
        String str = episode.description;
        if (str != null) {
            AlbumArtPresenterFragment fragment = this.fragment;
            Size screenSize = fragment.getScreenSize();
            // Requests a square image sized to the shorter screen side, center-cropped and fully
            // disk-cached. For example, a 1080 x 2340 screen gives an override of 1080 x 1080.
            int min = Math.min(screenSize.getWidth(), screenSize.getHeight());
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().override(min, min).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
            View contentView = fragment.getContentView();
            if (contentView != null) {
                // These views are hidden again by showPlaceholder.
                contentView.setVisibility(View.VISIBLE);
            }
            View mainView = fragment.getMainView();
            if (mainView != null) {
                mainView.setVisibility(View.VISIBLE);
            }
            Context requireContext = fragment.requireContext();
            Glide.with(requireContext).load(new AlbumArtModel(str, str, false)).apply(options)
                    .listener(new InvokeCallback<>(new TransitionStarter(fragment, expanded, this)))
                    .into(fragment.getAlbumArtView());
            SubtitleCollapsingToolbarLayout appBarBehavior = fragment.getAppBarBehavior();
            AestheticSubtitleCollapsingToolbarLayout subtitleLayout = appBarBehavior instanceof AestheticSubtitleCollapsingToolbarLayout ? (AestheticSubtitleCollapsingToolbarLayout) appBarBehavior : null;
            if (subtitleLayout != null) {
                subtitleLayout.setOverrideExpandedColor(-1);
            }
            AppBarLayout appBarLayout4 = fragment.getAppBarLayout();
            if (appBarLayout4 != null) {
                appBarLayout4.setExpanded(expanded, false);
            }
        } else {
            str = null;
        }
        if (str == null) {
            showPlaceholder(tablet);
        }
    }

    public void setupMenu(Menu menu) {
    }

    public boolean shouldShowCover() {
        return this.album.provide().getValue().booleanValue();
    }

    public void showPlaceholder(boolean tablet) {
        AlbumArtPresenterFragment fragment = this.fragment;
        Context requireContext = fragment.requireContext();
        Glide.with(requireContext).clear(fragment.getAlbumArtView());
        View contentView = fragment.getContentView();
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        View mainView = fragment.getMainView();
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
        }
        AppBarLayout appBarLayout4 = fragment.getAppBarLayout();
        if (appBarLayout4 != null) {
            appBarLayout4.setExpanded(!tablet, false);
        }
        // No TransitionStarter is attached on this path, so the postponed enter transition is
        // started here directly.
        fragment.startPostponedEnterTransition();
    }

    public final void applyArtwork(Episode episode, boolean showCover) {
        boolean tablet = this.isTablet;
        if (showCover) {
            loadArtwork(episode, tablet);
        } else {
            showPlaceholder(tablet);
        }
    }

    @Override
    public final void apply() {
        ArtistDetailsFragment albumFrag = this.album;
        Episode episode = albumFrag.requireLibraryState();
        AlbumArtPresenterFragment fragment = this.fragment;
        if (fragment != null) {
            boolean shouldShowCover = shouldShowCover();
            boolean tablet = this.isTablet;
            // Only phones that show the cover take the album title onto the fragment; applyTitle
            // below then sets the episode name in either case.
            if (shouldShowCover && !tablet) {
                fragment.setTitle(albumFrag.getTitle());
            }
            applyArtwork(episode, shouldShowCover());
            applyTitle(episode, tablet);
            // The entries are cast to List. Exactly one entry hides the tab layout (8 is
            // View.GONE); zero or several entries leave its visibility unchanged.
            if (((List) albumFrag.getPagerState().getViewPagerEntries()).size() == 1) {
                fragment.getTabLayout().setVisibility(8);
            }
        }
    }
}
