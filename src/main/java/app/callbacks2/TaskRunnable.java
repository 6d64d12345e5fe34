package app.callbacks2;

import android.content.Intent;

import androidx.fragment.app.T_2;

import prirelor.gmmp.ui.main.MainPresenter;

/**
 * kind 0 passes payload to handleIntent. kind 1 runs payload and then s.a(). Any other kind
 * removes payload from controller.b and controller.c.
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
                T_2 controller = (T_2) this.owner;
                T_2.b_2 operation = (T_2.b_2) this.payload;
                controller.b.remove(operation);
                controller.c.remove(operation);
                return;
            }

            Runnable runnable = (Runnable) this.payload;
            androidx.appcompat.app.j_2.c_2 s = (androidx.appcompat.app.j_2.c_2) this.owner;
            s.getClass();
            // s.a() runs even when the runnable throws, and the exception still propagates.
            try {
                runnable.run();
                return;
            } finally {
                s.a();
            }
        }

        MainPresenter presenter = (MainPresenter) this.owner;
        presenter.handleIntent((Intent) this.payload);
    }
}
