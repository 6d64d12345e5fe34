package app.callbacks2;

import android.view.View;

import app.changelog.ChangelogBuilder;
import app.util3.DebugLog;
import kotlin.reflect.KProperty;
import app.palette.model.ThemeManager;

import app.callbacks2.sheet.SideSheetBehavior;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.main.MainActivity;

/**
 * kind picks one of two actions, and delayValue means something different in each: the side
 * sheet's state, or the changelog's minimum version code.
 */
public final class DelayedAction implements Runnable {
    public final int delayValue;
    public final Object target;
    public final int kind;

    public DelayedAction(int delayValue, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.delayValue = delayValue;
    }

    @Override
    public final void run() {
        int delayValue = this.delayValue;
        Object target = this.target;

        if (kind != 0) {
            SideSheetBehavior sheetBehavior = (SideSheetBehavior) target;
            View innerView = sheetBehavior.viewRef.get();
            // If sheetBehavior.viewRef yields no view, the run does nothing.
            if (innerView != null) {
                sheetBehavior.startSettling(innerView, delayValue, false);
                return;
            }
        } else {
            MainActivity activity = (MainActivity) target;
            // show the changelog unless the activity is closing; failures are only logged
            if (!activity.isFinishing()) {
                try {
                    ChangelogBuilder changelog = new ChangelogBuilder();
                    changelog.styleRes = R.xml.changelog_dialog;
                    // With onlyShowOnce set, the builder shows the changelog just once, and
                    // delayValue becomes its minVersionCode.
                    changelog.showOnlyOnce = true;
                    changelog.minVersionCode = delayValue;
                    changelog.show(activity, ThemeManager.ThemeManagerFactory.getInstance(activity).colorTheme.isDarkTheme);
                    return;
                } catch (Throwable e) {
                    DebugLog.error("safeRun", e.getMessage(), e);
                    return;
                }
            }
        }
    }
}
