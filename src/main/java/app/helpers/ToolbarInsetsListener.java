/*
 * One object that serves four callback interfaces and reads its constructor argument as a
 * different type for each. As a Toolbar it pads for the top system inset, as a String it becomes
 * the message thrown from Gson's constructor hook, as a ValueDispatcher it receives task success
 * values, and as a FetchResponse it becomes an already-completed Task. Each instance must be built
 * with the type its callback expects, or the cast throws ClassCastException.
 */
package app.helpers;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import app.dispatch2.ValueDispatcher;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ToolbarInsetsListener implements OnApplyWindowInsetsListener, OnSuccessListener, SuccessContinuation, ObjectConstructor {
    public final Object target;

    public ToolbarInsetsListener(Object obj) {
        this.target = obj;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Push the toolbar below the status bar and grow it by the same amount
        Insets insets = windowInsets.getInsets(519);
        Toolbar toolbar = (Toolbar) this.target;
        // Runs only when the padding differs, so a repeated pass does not grow the height again.
        // For example, padding 0, inset 24 and height 56 give a height of 80 and a top padding of
        // 24, and a second pass with inset 24 changes nothing.
        if (toolbar.getPaddingTop() != insets.top) {
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height = (insets.top - toolbar.getPaddingTop()) + layoutParams.height;
            toolbar.setPadding(toolbar.getPaddingLeft(), insets.top, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        // The insets are passed on unchanged, not consumed.
        return windowInsets;
    }

    @Override // com.google.gson.internal.ObjectConstructor
    public Object construct() {
        // Always throws, so nothing is ever constructed.
        throw new JsonIOException((String) this.target);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        ((ValueDispatcher) this.target).invoke(obj);
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object obj) {
        // Ignores the incoming value and completes with the stored response.
        return Tasks.forResult((ConfigFetchHandler.FetchResponse) this.target);
    }
}
