/*
 * Runnable that restarts the current queue entry by jumping to its own position.
 */
package prirelor.gmmp.core;

/**
 * Plays the current entry again from its start.
 */
public class ReplayTask implements Runnable {
    private final MusicService service;

    public ReplayTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        PlayQueue queue = service.getQueue();
        // A missing or empty queue has no entry to replay.
        if (queue != null && queue.size() > 0) {
            service.jumpToIndex(queue.getPosition());
        }
    }
}
