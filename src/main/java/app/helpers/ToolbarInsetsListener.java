package app.helpers;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.dispatch2.ValueDispatcher;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ToolbarInsetsListener implements V.B_2, OnSuccessListener, SuccessContinuation, c4.k_2 {
    /**
     * The target's type depends on the interface in use: a Toolbar, a String, a dispatcher or a
     * config value. A mismatch fails its cast.
     */
    public final Object target;

    public ToolbarInsetsListener(Object obj) {
        this.target = obj;
    }

    @Override // V.B_2
    public V.e0_2 a(View view, V.e0_2 windowInsets) {
        // Push the toolbar below the status bar and grow it by the same amount
        N.b_2 insets = windowInsets.a.f(519);
        Toolbar toolbar = (Toolbar) this.target;
        // Comparing against the current top padding makes repeated dispatches idempotent, because
        // the height grows only by the difference.
        if (toolbar.getPaddingTop() != insets.b) {
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            // For example, padding 0, inset 63 and height 56 give a height of 119. A later
            // dispatch with the same inset changes nothing.
            layoutParams.height = (insets.b - toolbar.getPaddingTop()) + layoutParams.height;
            toolbar.setPadding(toolbar.getPaddingLeft(), insets.b, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        return windowInsets;
    }

    @Override // c4.k_2
    public Object d() {
        // Always throws, carrying the target string.
        throw new a4.q_2((String) this.target);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        ((ValueDispatcher) this.target).invoke(obj);
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object obj) {
        return Tasks.forResult((com.google.firebase.remoteconfig.internal.c_2.a_2) this.target);
    }
}
