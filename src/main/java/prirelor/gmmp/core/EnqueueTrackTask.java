/*
 * Appends one track to the end of the playback service's queue; shuffle is cancelled for the
 * enqueue before the track is added.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Adds a track at the end of the queue.
 */
public class EnqueueTrackTask implements Runnable {
    private final MusicService service;
    private final MediaTrack track;

    public EnqueueTrackTask(MusicService service, MediaTrack track) {
        this.service = service;
        this.track = track;
    }

    @Override
    public void run() {
        service.cancelShuffleOnEnqueue();
        service.addTrackToQueue(track);
    }
}
