/*
 * Merges screen-host, dialog, scrolling, search and menu-host contracts into one library-screen
 * type that adds no members.
 */
package app.library;

import app.container.MenuHost;
import app.ui.base.ScreenHost;

import ui.pager.DialogView;

import app.menu.ScrollableView;

import app.search.SearchView2;

public interface LibraryView extends ScreenHost, DialogView, ScrollableView, SearchView2, MenuHost {
}
