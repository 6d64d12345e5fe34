package prirelor.gmmp.core;

import java.io.File;
import prirelor.gmmp.events.QueueChangedEvent;

/**
 * Plays a file opened from another app; it becomes the file played from outside the library.
 */
public class OpenFileTask implements Runnable {
    private final MusicService service;
    private final File file;

    public OpenFileTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.setExternalPlayedFile(file);
        service.cancelShuffleOnPlay();
        service.clearAndLoadFile(file, false);
        QueueChangedEvent.post();
        service.onTrackChanged();
    }
}
