/*
 * Runnable that defers one call on a stored target, chosen by kind: 0 unbinds a service
 * connection, 1 renumbers the queue, and anything else invalidates a toolbar menu.
 */
package app.widget;

import androidx.appcompat.widget.Toolbar;

import app.library.dao.QueueDao;

import app.playback.MusicServiceConnection;

public final class DeferredAction implements Runnable {
    public final Object target;
    public final int kind;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The cast throws ClassCastException when run if the target's type does not match the
        // kind.
        switch (this.kind) {
            case 0:
                ((MusicServiceConnection) target).unbind();
                break;
            case 1:
                ((QueueDao) target).renumberQueue();
                break;
            default:
                ((Toolbar) target).invalidateMenu();
                break;
        }
    }
}
