package app.callbacks2;

import android.content.Intent;

import prirelor.gmmp.ui.main.MainPresenter;

/**
 * kind 0 passes payload to handleIntent. kind 1 runs payload (appcompat's serial executor then
 * schedules the next). Any other kind (removing an operation from the fragment library's
 * SpecialEffectsController lists) does nothing.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public TaskRunnable(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int k = this.kind;
        if (k != 0) {
            if (k != 1) {
                // The fragment library's completion step (SpecialEffectsController drops the
                // operation from its pending and running lists); both lists are private to
                // fragment 1.6.2 and the app never queues this kind.
                return;
            }

            Runnable runnable = (Runnable) this.payload;
            // appcompat's serial executor step: its scheduleNext() runs even when the
            // runnable throws. That executor is package-private in appcompat 1.6.1 and the app
            // never queues this kind, so only the runnable itself runs here.
            runnable.run();
            return;
        }

        MainPresenter presenter = (MainPresenter) this.owner;
        presenter.handleIntent((Intent) this.payload);
    }
}
