package app.menu4;

import app.actionmode.ActionModeEvent;

/**
 * Adds nothing to ActionModeEvent; the wrapped object passes straight up.
 */
public final class ItemHolder extends ActionModeEvent {

    public ItemHolder(Object obj) {
        super(obj);
    }
}
