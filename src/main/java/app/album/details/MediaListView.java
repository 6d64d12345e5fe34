/*
 * View contract for the album details screen: it joins the screen, selection, scroll, grid, path
 * loading, FAB, context, search and media-button roles, and adds access to the app bar, collapsing
 * toolbar, cover image and the top and bottom metadata views. Callers drive it through setTitle,
 * showNowPlaying, resetView and the two list update methods, with updateList taking an extra
 * animate flag.
 */
package app.album.details;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;

import prirelor.gmmp.ui.shared.view.CustomMetadataView;

import album.AlbumDetails;

import app.dispatch2.FabHost;
import app.grid.GridScreen;
import app.media.controls.MediaButtonView;
import app.menu.ScrollableView;
import app.player3.ContextProvider;
import app.search.SearchView2;
import app.selection.PathLoader;
import app.ui.base.ScreenHost;
import app.ui.base.SelectionHost;
import app.widgets.ListItem;

import java.util.List;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;

public interface MediaListView extends ScreenHost, SelectionHost, ScrollableView, GridScreen, PathLoader, FabHost, ContextProvider, SearchView2, MediaButtonView {

    CustomMetadataView getBottomMetadataView();

    SubtitleCollapsingToolbarLayout getAppBarController();

    AppBarLayout getAppBarLayout();

    View getContentView();

    ImageView getCoverImageView();

    View getRootView();

    CustomMetadataView getTopMetadataView();

    void resetView();

    void setTitle(String title);

    void showNowPlaying(AlbumDetails albumDetails, boolean animate);

    void updateItems(int position, List<ListItem> entries);

    void updateList(int position, List<ListItem> entries, boolean animate);

    /** Both the FAB host (EventHost) and the media buttons (EventSource) give a scope: the view's destroy trigger wins. */
    @Override
    default io.reactivex.rxjava3.core.CompletableSource requestScope() {
        // Java demands an explicit choice when two inherited defaults clash; MediaButtonView.super
        // selects that interface's version.
        return MediaButtonView.super.requestScope();
    }
}
