/*
 * Runnable that makes the playback service jump to one queue position, checked when the task runs.
 */
package prirelor.gmmp.core;

/**
 * Plays the queue entry at a position.
 */
public class PlayQueuePositionTask implements Runnable {
    private final MusicService service;
    private final int position;

    public PlayQueuePositionTask(MusicService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void run() {
        // Only positions from 0 up to size minus one jump: in a queue of 5 entries, 5 or -1 do
        // nothing.
        if (position >= 0 && position < service.getQueue().size()) {
            service.jumpToIndex(position);
        }
    }
}
