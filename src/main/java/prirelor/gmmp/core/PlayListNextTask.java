/*
 * Inserts a list of tracks after the playing queue entry through the service, cancelling shuffle
 * for play-next first.
 */
package prirelor.gmmp.core;

import java.util.ArrayList;

/**
 * Puts a list of tracks after the playing one.
 */
public class PlayListNextTask implements Runnable {
    private final MusicService service;
    private final ArrayList list;

    public PlayListNextTask(MusicService service, ArrayList list) {
        this.service = service;
        this.list = list;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlayNext();
        service.insertListAfterCurrent(list);
    }
}
