/*
 * Holds per-tab view settings: priority 1, the screen enter and exit transitions, a
 * SelectStatePrefs stored under the viewSelectState_viewMode and viewSelectState_viewGridSize
 * keys, and a GridState. The tab's ViewSelectState is looked up in LibraryViewRegistry from the
 * key passed to the constructor.
 */
package app.ui.tracklist;

import prirelor.gmmp.R;

import app.callback3.IntProvider;
import app.grid.GridState;
import app.norrolix.LibraryView;
import app.norrolix.LibraryViewRegistry;
import app.norrolix.ViewSelectState;
import app.prefs.SelectStatePrefs;
import app.ui.callbacks.ViewStateProvider;
import app.widgets.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ViewSelectPresenter implements ViewStateProvider, IntProvider {

  public ArrayList<LibraryView> pendingItems;

  public final ViewSelectState repository;

  @NotNull
  public final HashMap<Integer, List<ListItem>> tracksByKey = new HashMap<>();

  public boolean changed;

  public final int priority;

  public final int enterTransitionResId;

  public final int exitTransitionResId;

  public final SelectStatePrefs viewSelectState;

  public final GridState viewModeState;

  /**
   * As an IntProvider, the default value is the enter transition, the second value is the exit
   * transition, and the first value is always null.
   */
  @Override
  public Integer getDefaultValue() {
    return this.enterTransitionResId;
  }

  @Override
  public Integer getFirstValue() {
    return null;
  }

  @Override
  public Integer getSecondValue() {
    return this.exitTransitionResId;
  }

  @Override
  public int getPriority() {
    return this.priority;
  }

  @NotNull
  @Override
  public SelectStatePrefs getViewSelectState() {
    return this.viewSelectState;
  }

  @NotNull
  @Override
  public GridState getViewModeState() {
    return this.viewModeState;
  }

  public ViewSelectPresenter(String tabKey) {
    this.viewSelectState = new SelectStatePrefs(5, 1, "viewSelectState_viewMode", "viewSelectState_viewGridSize");
    this.viewModeState = new GridState(1, false);
    this.priority = 1;
    this.enterTransitionResId = R.transition.screen_enter;
    this.exitTransitionResId = R.transition.screen_exit;
    this.pendingItems = new ArrayList();
    this.repository = LibraryViewRegistry.INSTANCE.viewSelectStateFor(tabKey);
  }
}
