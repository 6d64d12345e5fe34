/*
 * Screen contract for browsing folders: it can be refreshed and given a folder list together with
 * a list of items.
 */
package app.storage2;

import app.grid.GridScreen;

import java.util.ArrayList;

import app.menu.ScrollableView;

import app.ui.base.ScreenHost;

public interface FolderBrowserView extends ScreenHost, ScrollableView, GridScreen {
   void refreshView();

   void showFolders(final ArrayList<app.files.LocalFile> folders, final ArrayList<app.widgets.ListItem> selected);
}
