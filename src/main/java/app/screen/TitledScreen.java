/*
 * Combines the screen, scrolling, refresh, menu, toolbar and search contracts into one type and
 * adds only a toolbar setup call.
 */
package app.screen;

import app.container.MenuHost;
import app.menu.ScrollableView;
import app.player3.Refreshable;
import app.search.SearchView2;
import app.toolbar.ToolbarHost;
import app.ui.base.ScreenHost;

public interface TitledScreen
extends ScreenHost,
ScrollableView,
Refreshable,
MenuHost,
ToolbarHost,
SearchView2 {
	void setupToolbar();
}
