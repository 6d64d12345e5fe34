package prirelor.gmmp.core;

import java.util.ArrayList;

/**
 * Plays a list of tracks in place of the queue.
 */
public class PlayListTask implements Runnable {
    private final MusicService service;
    private final ArrayList list;

    public PlayListTask(MusicService service, ArrayList list) {
        this.service = service;
        this.list = list;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.playNewList(list);
        service.onTrackChanged();
    }
}
