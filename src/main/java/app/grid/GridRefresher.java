/*
 * Copies grid settings from a state provider onto a grid screen, and can drop the screen's layout
 * state and its layout manager.
 */
package app.grid;

import android.content.Context;

import app.viewmodel.BaseAdViewModel;

import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager;

public class GridRefresher extends BaseAdViewModel {

    public final Context context;
    public final GridScreen screen;
    public final StateProvider stateProvider;

    @Override
    public void applyState() {
        // The state is read fresh from the provider on every call, so repeated calls pick up
        // whatever the provider currently holds.
        GridState state = this.stateProvider.getCurrentGridState();
        this.screen.applySpanCount(state.spanCount, this.context);
        this.screen.setFastScrollEnabled(state.fastScrollEnabled);
    }

    @Override
    public final void resetLayout() {
        // Both the saved layout state and the manager reference are cleared, so the next setup
        // starts from scratch.
        this.screen.clearLayoutState();
        this.screen.setSafeLayoutManager((SafeGridLayoutManager) null);
    }

    public GridRefresher(Context context, GridScreen screen, StateProvider stateProvider) {
        this.context = context;
        this.screen = screen;
        this.stateProvider = stateProvider;
    }
}
