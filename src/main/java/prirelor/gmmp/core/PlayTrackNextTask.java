/*
 * Runnable that cancels shuffle for a play-next action and inserts one track right after the
 * playing entry.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Puts a track after the playing one.
 */
public class PlayTrackNextTask implements Runnable {
    private final MusicService service;
    private final MediaTrack track;

    public PlayTrackNextTask(MusicService service, MediaTrack track) {
        this.service = service;
        this.track = track;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlayNext();
        PlayQueue queue = service.getQueue();
        // An empty queue takes the track at index 0; otherwise it goes one past the current
        // position, so position 3 inserts it at 4.
        service.insertTrack(track, queue.size() == 0 ? 0 : queue.getPosition() + 1);
    }
}
