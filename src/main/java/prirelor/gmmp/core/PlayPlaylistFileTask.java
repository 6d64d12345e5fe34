/*
 * Loads a playlist file and, when it loads, replaces the queue with its tracks, posts a queue
 * change and reports the track change.
 */
package prirelor.gmmp.core;

import java.io.File;
import java.util.ArrayList;
import prirelor.gmmp.events.QueueChangedEvent;

/**
 * Plays a playlist file's tracks in place of the queue.
 */
public class PlayPlaylistFileTask implements Runnable {
    private final MusicService service;
    private final File file;

    public PlayPlaylistFileTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        ArrayList list = service.loadPlaylist(file);
        // A null load leaves the current queue and the shuffle setting as they are.
        if (list != null) {
            service.cancelShuffleOnPlay();
            service.playNewList(list);
            QueueChangedEvent.post();
            service.onTrackChanged();
        }
    }
}
