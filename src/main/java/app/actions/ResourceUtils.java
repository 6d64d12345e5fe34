package app.actions;

import android.content.res.Resources;
import android.os.Build;

import app.support.AppContext;
import app.dispatch4.DispatchRunnable;

import java.util.Arrays;

public final class ResourceUtils {
    public static final String getString(int resId) {
        String string;
        Resources resources = AppContext.resources;
        // Returns an empty string instead of failing when AppContext.resources is not yet set.
        return (resources == null || (string = resources.getString(resId)) == null) ? "" : string;
    }

    public static final String getFormattedString(int resId, Object... fmt) {
        String string;
        Object[] args = Arrays.copyOf(fmt, fmt.length);
        Resources resources = AppContext.resources;
        return (resources == null || (string = resources.getString(resId, Arrays.copyOf(args, args.length))) == null) ? "" : string;
    }

    public static final void runOnMainThread(Ea.a_2<qa.y_2> action) {
        K9.a_2.a().c(new DispatchRunnable(action, 1));
    }

    /**
     * True when the device API level is at least version, so a device on API 26 passes a check for
     * 26.
     */
    public static final boolean isAtLeastSdk(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
