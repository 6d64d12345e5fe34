/*
 * Runs execute() at most once per instance, on the main thread; runOnce may be called from any
 * thread.
 */
package app.locale;

import android.os.Looper;

import app.tasks.OnceTask;

import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class MainThreadOnce implements OnceTask {
    public final AtomicBoolean started = new AtomicBoolean();

    public abstract void execute();

    @Override
    public final void runOnce() {
        // Only the first caller wins the flag; later calls return at once, even before execute()
        // has run.
        if (this.started.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                execute();
            } else {
                AndroidSchedulers.mainThread().scheduleDirect(new LocaleRunnable(this, 0));
                return;
            }
        }
    }
}
