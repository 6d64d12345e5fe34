/*
 * Runnable that cancels shuffle and then plays one track in place of the queue, through the
 * playback service.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Plays one track in place of the queue.
 */
public class PlayTrackTask implements Runnable {
    private final MusicService service;
    private final MediaTrack track;

    public PlayTrackTask(MusicService service, MediaTrack track) {
        this.service = service;
        this.track = track;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.playSingleTrack(track);
    }
}
