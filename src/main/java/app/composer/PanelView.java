package app.composer;

import app.media.Folder;

import app.media.controls.MediaButtonView;

import app.ui.base.ScreenHost;

import app.menu.ScrollableView;

import app.dispatch2.FabHost;

import app.search.SearchView2;

import ui.pager.DialogView;

/**
 * One view contract that joins the screen, scroll, dialog, FAB, search and media-button roles.
 */
public interface PanelView extends ScreenHost, ScrollableView, DialogView, FabHost, SearchView2, MediaButtonView
{

    void setPanelExpanded(Folder musicRoot, boolean expanded);

}
