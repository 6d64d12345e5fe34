/*
 * Holds one lazily created Handler and posts runnables to it after a delay in milliseconds.
 */
package app.helpers;

import android.os.Handler;

import app.support.CommonUtils;
import app.callbacks.DspDefaultsSupplier;
import kotlin.Lazy;

public final class MainThreadHandler {
    // Created lazily on first use
    public static final Lazy mainHandler = CommonUtils.newLazyState(new DspDefaultsSupplier(2));

    /**
     * The first call creates the Handler through the lazy holder.
     */
    public static final void postDelayedOnMain(Runnable runnable, long j) {
        ((Handler) mainHandler.getValue()).postDelayed(runnable, j);
    }
}
