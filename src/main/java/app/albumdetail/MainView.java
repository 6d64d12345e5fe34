/*
 * Contract for the album detail view, combining screen, scrolling, dialog, FAB, search, media
 * button and context roles. It adds accessors for the album art, navigation, content, collapsing
 * toolbar, app bar and metadata views, plus a title setter. Because more than one parent interface
 * gives requestScope a default body, Java requires this interface to choose one explicitly.
 */
package app.albumdetail;

import app.media.controls.MediaButtonView;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;

import prirelor.gmmp.ui.shared.view.CustomMetadataView;

import app.ui.base.ScreenHost;

import app.player3.ContextProvider;

import app.menu.ScrollableView;

import ui.pager.DialogView;

import app.dispatch2.FabHost;

import app.search.SearchView2;

public interface MainView extends ScreenHost, ScrollableView, DialogView, FabHost, SearchView2, MediaButtonView, ContextProvider {

    ImageView getAlbumArtView();

    View getNavigationView();

    View getContentView();

    SubtitleCollapsingToolbarLayout getAppBarView();

    AppBarLayout getAppBarLayout();

    CustomMetadataView getMetadataView();

    void setTitle(String str);

    /** Both the FAB host (EventHost) and the media buttons (EventSource) give a scope: the view's destroy trigger wins. */
    @Override
    default io.reactivex.rxjava3.core.CompletableSource requestScope() {
        return MediaButtonView.super.requestScope();
    }
}
