/*
 * Hands out RxJava's shared I/O scheduler for blocking work and the Android main-thread scheduler
 * for delivering results.
 */
package app.rx.android;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** The schedulers the list code runs on. */
public final class AppExecutors {
    /**
     * Only static methods; no instances are made.
     */
    private AppExecutors() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
