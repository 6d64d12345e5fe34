/*
 * Adapts a Kotlin no-argument function into a MediaAction and calls it on each execute, on the
 * caller's thread.
 */
package app.action;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class InvokeAction implements MediaAction {
    public final Function0<Unit> action;

    public InvokeAction(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public final void execute() {
        this.action.invoke();
    }
}
