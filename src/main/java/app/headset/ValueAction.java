/*
 * Posts its fixed integer through GenericEvent.postAction each time it is performed.
 */
package app.headset;

import app.event.GenericEvent;

public final class ValueAction implements HeadsetAction {

    public final int value;

    public ValueAction(int value) {
        this.value = value;
    }

    @Override
    public final void perform() {
        GenericEvent.postAction(this.value);
    }
}
