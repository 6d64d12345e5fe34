/*
 * Offers string lookups through AppContext.resources that return an empty string while resources
 * is null, a main-thread dispatcher and an SDK version check.
 */
package app.actions;

import android.content.res.Resources;
import android.os.Build;

import core.AppContext;
import app.dispatch4.DispatchRunnable;

import java.util.Arrays;
import kotlin.jvm.functions.Function0;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import kotlin.Unit;

public final class ResourceUtils {
    public static final String getString(int resId) {
        String string;
        Resources resources = AppContext.resources;
        // A null resources, for example before AppContext sets it, yields an empty string instead
        // of an exception.
        return (resources == null || (string = resources.getString(resId)) == null) ? "" : string;
    }

    /** The string with the arguments filled in (getFormattedString). */
    public static final String getString(int resId, Object... fmt) {
        return getFormattedString(resId, fmt);
    }

    public static final String getFormattedString(int resId, Object... fmt) {
        String string;
        Object[] args = Arrays.copyOf(fmt, fmt.length);
        Resources resources = AppContext.resources;
        // Formatting is done by Resources.getString with the arguments, using the same
        // empty-string fallback as the one-argument version.
        return (resources == null || (string = resources.getString(resId, Arrays.copyOf(args, args.length))) == null) ? "" : string;
    }

    public static final void runOnMainThread(Function0<Unit> action) {
        // scheduleDirect posts the action to the main looper, so it runs later even when called
        // from the main thread.
        AndroidSchedulers.mainThread().scheduleDirect(new DispatchRunnable(action, 1));
    }

    public static final boolean isAtLeastSdk(int version) {
        // For example, isAtLeastSdk(26) is true on API 26 and above.
        return Build.VERSION.SDK_INT >= version;
    }
}
