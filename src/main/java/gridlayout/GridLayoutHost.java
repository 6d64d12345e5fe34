/*
 * Callbacks that GridLayoutController uses to clear the quick-nav layout manager and to pass on a
 * Context.
 */
package gridlayout;

import android.content.Context;

import prirelor.gmmp.ui.shared.view.SafeGridLayoutManager;

public interface GridLayoutHost {

    void setQuickNavLayoutManager(SafeGridLayoutManager layoutManager);

    void applyContext(Context context);
}
