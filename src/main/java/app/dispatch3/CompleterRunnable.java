package app.dispatch3;

import app.folderbrowser.ActionCallback;
import app.support.FutureAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs a queued action for a future (kind 2): nothing when the future was cancelled meanwhile
 * (the flag is set), else completes it with the action's result or its failure.
 */
public final class CompleterRunnable implements Runnable {
    public final AtomicBoolean cancelled;
    public final FutureAdapter.Completer completer;
    public final ActionCallback action;
    public final int kind;

    public CompleterRunnable(AtomicBoolean cancelled, FutureAdapter.Completer completer, ActionCallback action, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            return;
        }
        try {
            completer.set(action.invoke(null));
        } catch (Throwable t) {
            completer.setException(t);
        }
    }
}
