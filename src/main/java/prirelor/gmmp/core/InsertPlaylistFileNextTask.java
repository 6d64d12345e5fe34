/*
 * Loads a playlist file through the service and inserts its tracks after the playing entry.
 */
package prirelor.gmmp.core;

import java.io.File;
import java.util.ArrayList;

/**
 * Puts a playlist file's tracks after the playing entry.
 */
public class InsertPlaylistFileNextTask implements Runnable {
    private final MusicService service;
    private final File file;

    public InsertPlaylistFileNextTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        ArrayList list = service.loadPlaylist(file);
        // When loading gives null, shuffle is not cancelled and the queue is unchanged.
        if (list != null) {
            service.cancelShuffleOnPlayNext();
            service.insertListAfterCurrent(list);
        }
    }
}
