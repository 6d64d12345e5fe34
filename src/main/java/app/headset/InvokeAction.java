package app.headset;

import Ea.a_2;

import app.util6.y_2;

/**
 * perform calls invoke on the stored action each time and discards any result.
 */
public final class InvokeAction implements HeadsetAction {

    public final a_2<y_2> action;

    public InvokeAction(a_2<y_2> action) {
        this.action = action;
    }

    @Override
    public final void perform() {
        this.action.invoke();
    }
}
