package jobs;

import app.cast2.CastPlayer;

/**
 * Work the cast player queues when the receiver went idle. Kind 5: the receiver finished the
 * track, so the player moves on to the next one.
 */
public final class IdleRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public IdleRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            ((CastPlayer) target).advanceToNext();
        }
    }
}
