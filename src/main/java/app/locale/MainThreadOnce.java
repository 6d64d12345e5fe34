package app.locale;

import android.os.Looper;

import app.executors.AppExecutors;
import app.tasks.OnceTask;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MainThreadOnce implements OnceTask {
    public final AtomicBoolean started = new AtomicBoolean();

    public abstract void execute();

    @Override
    public final void runOnce() {
        // Only the first caller across threads gets past this, and the flag stays set even if
        // execute throws.
        if (this.started.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                execute();
            } else {
                AppExecutors.mainThread().post(new LocaleRunnable(this, 0));
                return;
            }
        }
    }
}
