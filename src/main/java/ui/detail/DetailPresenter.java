/*
 * Base presenter for the podcast detail screen: bind() reads the podcast from the view model and
 * drives the fragment's header, art, title and navigation visibility. Subclasses change this by
 * overriding the header, title and art hooks, which bind() and updateHeader call, plus
 * configureMenu. The art path loads a square, center-cropped image and hands completion to
 * DelayedExpandAction. The fallback path hides the content and navigation views.
 * transitionsEnabled is passed as the animate flag throughout.
 */
package ui.detail;

import app.albumdetail.DetailViewModel;
import app.albumdetail.MainView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.callback3.InvokeCallback;

import com.bumptech.glide.request.RequestOptions;

import app.media.Podcast;

import app.viewmodel.BaseAdViewModel;

import art.AlbumArtModel;

import android.content.Context;
import android.util.Size;
import android.view.Menu;
import android.view.View;

import com.afollestad.aesthetic.views.AestheticSubtitleCollapsingToolbarLayout;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;

import java.util.List;
import com.bumptech.glide.Glide;

public class DetailPresenter extends BaseAdViewModel {
    public final MainView fragment;
    public final DetailViewModel viewModel;
    public final boolean transitionsEnabled;

    public DetailPresenter(MainView fragment, DetailViewModel viewModel, boolean transitionsEnabled) {
        this.fragment = fragment;
        this.viewModel = viewModel;
        this.transitionsEnabled = transitionsEnabled;
    }

    /**
     * Empty by default, which leaves the menu as inflated.
     */
    public void configureMenu(Menu menu) {
    }

    public boolean shouldShowHeader() {
        // The base decision comes from the view model's header state.
        return viewModel.headerState.state.getValue();
    }

    public void loadHeaderImage(boolean animate) {
        MainView mainView = fragment;
        View contentView;
        View navView;
        // Hides the content and navigation views that loadArt shows. The app bar is collapsed when
        // animate is true and expanded otherwise.
        Glide.with(mainView.getHostContext()).clear(fragment.getAlbumArtView());
        contentView = fragment.getContentView();
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        navView = fragment.getNavigationView();
        if (navView != null) {
            navView.setVisibility(View.GONE);
        }
        AppBarLayout appBarLayout = fragment.getAppBarLayout();
        if (appBarLayout != null) {
            appBarLayout.setExpanded(!animate, false);
        }
        fragment.startPostponedEnterTransition();
    }

    public void applyTitle(Podcast podcast, boolean animate) {
        MainView mainView = fragment;
        AestheticSubtitleCollapsingToolbarLayout collapsingLayout;
        // In animated mode only the toolbar title is set. Otherwise the title goes on the
        // collapsing layout, and a ToolbarFadeListener fades the backgrounds in as it collapses.
        if (animate) {
            mainView.getToolbar().setTitle(podcast.name);
        } else {
            AppBarLayout appBarLayout = mainView.getAppBarLayout();
            if (appBarLayout != null) {
                appBarLayout.addOnOffsetChangedListener(new ToolbarFadeListener(mainView));
            }
            SubtitleCollapsingToolbarLayout collapsingToolbarLayout = mainView.getAppBarView();
            if (collapsingToolbarLayout != null) {
                collapsingToolbarLayout.setTitle(podcast.name);
                String text = podcast.name;
                SubtitleCollapsingToolbarLayout titleLayout = mainView.getAppBarView();
                collapsingLayout = titleLayout instanceof AestheticSubtitleCollapsingToolbarLayout ? (AestheticSubtitleCollapsingToolbarLayout) titleLayout : null;
                if (text != null && collapsingLayout != null) {
                    collapsingLayout.setOverrideExpandedColor(-1);
                }
            }
        }
    }

    public void loadArt(Podcast podcast, boolean animate) {
        String author = podcast.author;
        if (author != null) {
            MainView mainView = fragment;
            Size screenSize = mainView.getScreenSize();
            // Requests a square of the shorter screen side, so a 1080x2340 screen gives 1080x1080,
            // center-cropped.
            int dim = Math.min(screenSize.getWidth(), screenSize.getHeight());
            RequestOptions options = new RequestOptions().override(dim, dim).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
            // expanded is the inverse of animate. It is applied immediately below and again by
            // DelayedExpandAction when Glide reports.
            boolean expanded = !animate;
            View contentView = mainView.getContentView();
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            View navView = mainView.getNavigationView();
            if (navView != null) {
                navView.setVisibility(View.VISIBLE);
            }
            Context ctx = mainView.getHostContext();
            RequestBuilder glideRequest = Glide.with(ctx)
                .load(new AlbumArtModel(author, author, false))
                .apply(options)
                .listener(new InvokeCallback<>(new DelayedExpandAction(mainView, expanded, this)));

            glideRequest.into(mainView.getAlbumArtView());

            AestheticSubtitleCollapsingToolbarLayout collapsingLayout = null;
            SubtitleCollapsingToolbarLayout titleLayout = mainView.getAppBarView();
            if (titleLayout instanceof AestheticSubtitleCollapsingToolbarLayout) {
                collapsingLayout = (AestheticSubtitleCollapsingToolbarLayout) titleLayout;
            }
            if (collapsingLayout != null) {
                collapsingLayout.setOverrideExpandedColor(-1);
            }

            AppBarLayout appBarLayout = mainView.getAppBarLayout();
            if (appBarLayout != null) {
                appBarLayout.setExpanded(expanded, false);
            }
        } else {
            author = null;
        }

        // Only a null author reaches the fallback.
        if (author == null) {
            loadHeaderImage(animate);
        }
    }

    public final void updateHeader(Podcast podcast, boolean showArt) {
        // animate always comes from transitionsEnabled, not from the caller.
        boolean animate = transitionsEnabled;
        if (showArt) {
            loadArt(podcast, animate);
            return;
        }
        loadHeaderImage(animate);
    }

    @Override
    public final void bind() {
        DetailViewModel vm = viewModel;
        Podcast podcast = vm.getPodcast();
        MainView mainView = fragment;
        // A null fragment makes bind do nothing.
        if (mainView != null) {
            // The fragment title is set only in non-transition mode with a header shown.
            // updateHeader and applyTitle run in every case.
            if (shouldShowHeader() && !transitionsEnabled) {
                mainView.setTitle(vm.title);
            }
            updateHeader(podcast, shouldShowHeader());
            applyTitle(podcast, transitionsEnabled);

            List tracks = (List) vm.tracks.items;
            int size = tracks.size();
            // A single-track list hides the navigation view; for other sizes, loadArt or
            // loadHeaderImage decides its visibility.
            if (size == 1) {
                mainView.getNavigationView().setVisibility(View.GONE);
            }
        }
    }
}
