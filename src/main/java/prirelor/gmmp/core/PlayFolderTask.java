package prirelor.gmmp.core;

import java.io.File;
import prirelor.gmmp.events.QueueChangedEvent;

/**
 * Plays every audio file of a folder in place of the queue.
 */
public class PlayFolderTask implements Runnable {
    private final MusicService service;
    private final File folder;

    public PlayFolderTask(MusicService service, File folder) {
        this.service = service;
        this.folder = folder;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.clearAndLoadFile(folder, false);
        QueueChangedEvent.post();
        service.onTrackChanged();
    }
}
