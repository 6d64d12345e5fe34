/*
 * Adapts a Kotlin no-argument function into a HeadsetAction, running it each time perform is
 * called.
 */
package app.headset;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class InvokeAction implements HeadsetAction {

    public final Function0<Unit> action;

    public InvokeAction(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public final void perform() {
        this.action.invoke();
    }
}
