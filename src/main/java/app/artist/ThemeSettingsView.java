package app.artist;

import app.dispatch2.FabHost;

import app.media.controls.MediaButtonView;

import app.menu.ScrollableView;

import app.player3.ContextProvider;

import app.search.SearchView2;

import app.ui.base.ScreenHost;

import ui.pager.DialogView;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;

import prirelor.gmmp.ui.shared.view.CustomMetadataView;

/**
 * View contract that combines the screen, scroll, dialog, fab, search, media-button and context
 * hosts with the app bar, metadata and album art views.
 */
public interface ThemeSettingsView
        extends ScreenHost, ScrollableView,
                DialogView, FabHost, SearchView2,
                MediaButtonView, ContextProvider, AlbumArtPresenterFragment, app.container.MenuHost {
    AppBarLayout getAppBarLayout();

    SubtitleCollapsingToolbarLayout getAppBarBehavior();

    View getContentView();

    View getMainView();

    CustomMetadataView getMetadataView();

    ImageView getAlbumArtView();

    void setTitle(String title);

    /** The FAB host gives the FAB the album art presenter also asks for. */
    @Override
    default com.google.android.material.floatingactionbutton.FloatingActionButton getFab() {
        return FabHost.super.getFab();
    }

    /** Both the FAB host (EventHost) and the media buttons (EventSource) give a scope: the view's destroy trigger wins. */
    @Override
    default io.reactivex.rxjava3.core.CompletableSource requestScope() {
        return MediaButtonView.super.requestScope();
    }
}
