package app.genredetails;

import app.media.Artist;

import app.ui.base.ScreenHost;

import app.menu.ScrollableView;

import ui.pager.DialogView;

import app.dispatch2.FabHost;

import app.search.SearchView2;

import app.media.controls.MediaButtonView;

/**
 * Combined view contract that adds a callback for when an artist's preset selection changes.
 */
public interface PresetListener extends ScreenHost, ScrollableView, DialogView, FabHost, SearchView2, MediaButtonView, app.container.MenuHost {
    void onPresetChanged(Artist artist, boolean selected);

    /** Both the FAB host (EventHost) and the media buttons (EventSource) give a scope: the view's destroy trigger wins. */
    @Override
    default io.reactivex.rxjava3.core.CompletableSource requestScope() {
        return MediaButtonView.super.requestScope();
    }
}
