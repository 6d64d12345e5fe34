/*
 * Moves a queue entry from one index to another, then posts the queue change and the playing
 * position, which the move may have shifted, and notifies the service.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.QueueChangedEvent;
import prirelor.gmmp.events.QueuePositionEvent;

/**
 * Moves a queue entry to another position.
 */
public class MoveTrackTask implements Runnable {
    private final MusicService service;
    private final int from;
    private final int to;

    public MoveTrackTask(MusicService service, int from, int to) {
        this.service = service;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        service.getQueue().move(from, to);
        QueueChangedEvent.post();
        QueuePositionEvent.post(service.getQueue().getPosition());
        service.notifyQueueChanged();
    }
}
