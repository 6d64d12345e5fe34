package app.dispatch4;

import androidx.fragment.app.FragmentManager;

import com.unity3d.services.ads.operation.load.LoadOperationState;

import app.functions.ActionCallback;
import app.player3.MediaView2;

/**
 * The kind chosen at construction fixes how payload is cast, so a payload of another type throws
 * ClassCastException in run.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object payload;

    public DispatchRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MediaView2) this.payload).setDragging(false);
                return;
            case 1:
                ((ActionCallback) this.payload).invoke();
                return;
            case 2:
                // The fragment library's step that tells each listener of an animation group it ended;
                // the group and listener types are private to fragment 1.6.2 and the program never
                // queues this kind.
                FragmentManager.isLoggingEnabled(2);
                return;
            // Every kind other than 0 to 2 lands here.
            default:
                LoadOperationState.a((LoadOperationState) this.payload);
                return;
        }
    }
}
