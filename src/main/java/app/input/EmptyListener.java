package app.input;

import app.action.MediaAction;

/**
 * A MediaAction whose execute has no effect and returns immediately.
 */
public final class EmptyListener implements MediaAction {
    @Override
    public final void execute() {
    }
}
