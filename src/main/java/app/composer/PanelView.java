package app.composer;

import app.media.Folder;

import app.media.controls.MediaButtonView;

import app.ui.base.ScreenHost;

import app.menu.ScrollableView;

import app.dispatch2.FabHost;

import app.search.SearchView2;

import ui.pager.DialogView;

import io.reactivex.rxjava3.core.CompletableSource;

/**
 * One view contract that joins the screen, scroll, dialog, FAB, search and media-button roles.
 */
public interface PanelView extends ScreenHost, ScrollableView, PanelMenuHost, FabHost, SearchView2, MediaButtonView
{

    void setPanelExpanded(Folder musicRoot, boolean expanded);

    /** Both the FAB host and the media-button view offer a scope; it is the screen's event scope. */
    @Override
    default CompletableSource requestScope() {
        return MediaButtonView.super.requestScope();
    }

}
