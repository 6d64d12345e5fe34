/*
 * Runnable that removes queue entries by position, then restarts playback at the same spot, stops
 * it, or reports the queue change.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.QueueChangedEvent;

/**
 * Removes queue entries by position; removing the playing entry moves playback to the entry now at its place.
 */
public class RemoveQueueItemsTask implements Runnable {
    private final MusicService service;
    private final int[] positions;

    public RemoveQueueItemsTask(MusicService service, int[] positions) {
        this.service = service;
        this.positions = positions;
    }

    @Override
    public void run() {
        PlayQueue queue = service.getQueue();
        // Sorting a copy leaves the caller's array as it was.
        int[] sorted = positions.clone();
        java.util.Arrays.sort(sorted);
        boolean currentRemoved = false;
        // Removing from the highest position down keeps the lower positions pointing at their
        // entries: removing {1, 3} takes 3 first, so 1 is still right.
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] == queue.getPosition()) {
                currentRemoved = true;
            }
            queue.removeAt(sorted[i]);
        }
        // Listeners hear of the removal before playback changes.
        QueueChangedEvent.post();
        if (currentRemoved) {
            if (queue.size() > 0) {
                // Math.min keeps the index inside the shortened queue when the removed entry was
                // last.
                service.jumpToIndex(Math.min(queue.getPosition(), queue.size() - 1));
            } else {
                // When the queue is empty, playback stops and the track change is still reported.
                service.stopPlayback();
                service.onTrackChanged();
            }
        } else {
            service.notifyQueueChanged();
        }
    }
}
