package app.dispatch4;

import androidx.fragment.app.FragmentManager;

import com.unity3d.services.ads.operation.load.LoadOperationState;

import app.functions.ActionCallback;
import app.player3.MediaView2;

import java.util.ArrayList;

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
                androidx.fragment.app.e_2.g_2 group = (androidx.fragment.app.e_2.g_2) this.payload;
                int index = 0;
                FragmentManager.isLoggingEnabled(2);
                ArrayList list = group.c;
                int size = list.size();
                // Size is read once, so entries added during dispatch are not visited.
                while (index < size) {
                    int next = index + 1;
                    ((androidx.fragment.app.e_2.h_2) list.get(index)).a.c(group);
                    index = next;
                }
                return;
            // Every kind other than 0 to 2 lands here.
            default:
                LoadOperationState.a((LoadOperationState) this.payload);
                return;
        }
    }
}
