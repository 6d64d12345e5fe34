/*
 * Runnable that cancels shuffle, replaces the queue with one track, and then seeks into it.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Plays one track in place of the queue, from a position (milliseconds).
 */
public class PlayTrackAtTask implements Runnable {
    private final MusicService service;
    private final MediaTrack track;
    private final int startTime;

    public PlayTrackAtTask(MusicService service, MediaTrack track, int startTime) {
        this.service = service;
        this.track = track;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.playSingleTrack(track);
        // The seek comes after playSingleTrack so that it lands in the new track; a start time of
        // zero or less leaves playback at the beginning.
        if (startTime > 0) {
            service.seekTo(startTime);
        }
    }
}
