/*
 * Sets a screen's title on its action bar when it has one, otherwise on the activity itself; the
 * resource-id forms resolve the string first.
 */
package prirelor.gmmp.util;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Sets the title of an older screen's action bar.
 */
public class ActionBarHelper {
    private ActionBarHelper() {
    }

    public static void setTitle(Activity activity, String title) {
        ActionBar actionBar = activity.getActionBar();
        // A screen whose theme has no action bar gets null here.
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    public static void setTitle(Activity activity, int titleId) {
        setTitle(activity, activity.getString(titleId));
    }

    public static void setActionBarTitle(Activity activity, int titleId) {
        setTitle(activity, titleId);
    }
}
