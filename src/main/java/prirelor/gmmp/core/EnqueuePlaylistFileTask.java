/*
 * Loads a playlist file through the service and appends its tracks to the end of the queue.
 */
package prirelor.gmmp.core;

import java.io.File;
import java.util.ArrayList;

/**
 * Adds a playlist file's tracks at the end of the queue.
 */
public class EnqueuePlaylistFileTask implements Runnable {
    private final MusicService service;
    private final File file;

    public EnqueuePlaylistFileTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        ArrayList list = service.loadPlaylist(file);
        // A null load leaves both the queue and the shuffle setting untouched.
        if (list != null) {
            service.cancelShuffleOnEnqueue();
            service.addListToQueue(list);
        }
    }
}
