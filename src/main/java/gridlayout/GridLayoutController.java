/*
 * Forwards two callbacks from BaseAdViewModel to a GridLayoutHost. A layout reset clears the
 * host's quick-nav layout manager by passing null, and a context change hands over the Context
 * given at construction.
 */
package gridlayout;

import android.content.Context;

import app.viewmodel.BaseAdViewModel;

public final class GridLayoutController extends BaseAdViewModel {

    public final GridLayoutHost callback;

    public final Context context;

    public GridLayoutController(Context context, GridLayoutHost host) {
        this.context = context;
        callback = host;
    }

    @Override
    public void onLayoutReset() {
        callback.setQuickNavLayoutManager(null);
    }

    @Override
    public void onContextChanged() {
        callback.applyContext(context);
    }
}
