package prirelor.gmmp.core;

import java.util.ArrayList;

/**
 * Plays a list of tracks in place of the queue, from one of them.
 */
public class PlayListFromTask implements Runnable {
    private final MusicService service;
    private final ArrayList list;
    private final int position;

    public PlayListFromTask(MusicService service, ArrayList list, int position) {
        this.service = service;
        this.list = list;
        this.position = position;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.playNewListFrom(list, position);
        service.onTrackChanged();
    }
}
