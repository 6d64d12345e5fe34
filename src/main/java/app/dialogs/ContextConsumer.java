package app.dialogs;

import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Acts on a value with a context; [kind] selects the action. Kind 12 offers a share intent in the
 * system's app chooser.
 */
public final class ContextConsumer implements Function1 {
    public final Context context;
    public final int kind;

    public ContextConsumer(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        if (kind == 12) {
            Intent chooser = Intent.createChooser((Intent) value, null);
            // The context may be the application's, so the chooser starts a task of its own.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
        return Unit.INSTANCE;
    }
}
