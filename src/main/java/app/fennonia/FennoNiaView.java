/*
 * Contract for the rule editor's content screen: it takes header settings, paged list rows and
 * rule lists from its host, and reports whether it consumed a back press.
 */
package app.fennonia;

import java.util.List;

import app.dispatch2.FabHost;
import app.grid.GridScreen;
import app.smartplaylist.ConfigElement;
import app.ui.base.ScreenHost;
import app.widgets.ListItem;

public interface FennoNiaView
extends ScreenHost, GridScreen, FabHost {

	void applyConfig(FennoNiaHeaderInfo config);

	void insertItems(int page, List<ListItem> items);

	void replaceItems(int page, List<ListItem> items);

	void submitItems(List<? extends ConfigElement> rules);

	boolean handleBackPressed();
}
