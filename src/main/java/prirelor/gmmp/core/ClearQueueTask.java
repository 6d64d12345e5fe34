/*
 * Stops playback, empties the service's queue, then posts a queue change and reports the track
 * change to the service, in that order.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.QueueChangedEvent;

/**
 * Stops playback and empties the queue.
 */
public class ClearQueueTask implements Runnable {
    private final MusicService service;

    public ClearQueueTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopPlayback();
        service.getQueue().clear();
        QueueChangedEvent.post();
        service.onTrackChanged();
    }
}
