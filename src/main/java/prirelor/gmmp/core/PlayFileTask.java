package prirelor.gmmp.core;

import java.io.File;
import prirelor.gmmp.events.QueueChangedEvent;

/**
 * Plays a file (a cue sheet as its tracks, a folder's first file with the rest after it) in place of the queue.
 */
public class PlayFileTask implements Runnable {
    private final MusicService service;
    private final File file;

    public PlayFileTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.clearAndLoadFile(file, true);
        QueueChangedEvent.post();
        service.onTrackChanged();
    }
}
