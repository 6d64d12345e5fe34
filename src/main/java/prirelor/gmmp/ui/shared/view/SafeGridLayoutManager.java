/*
 * A GridLayoutManager whose layout pass catches any Throwable thrown by the standard layout and
 * logs it under "safeRun" instead of letting it propagate.
 */
package prirelor.gmmp.ui.shared.view;

import app.util3.DebugLog;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class SafeGridLayoutManager
        extends GridLayoutManager {
    @Override
    public final void onLayoutChildren(
            RecyclerView.Recycler recycler,
            RecyclerView.State state) {
        // When layout throws, that pass is abandoned and logged, and the app does not crash.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Throwable e) {
            DebugLog.
                    logErrorWithCause("safeRun", e.getMessage(), e);
        }
    }


    /**
     * Both constructors pass a null Context; the second also fixes reverseLayout to false.
     */
    public SafeGridLayoutManager(int spanCount) {
        super((android.content.Context) null, spanCount);
    }

    public SafeGridLayoutManager(int spanCount, int orientation) {
        super((android.content.Context) null, spanCount, orientation, false);
    }
}
