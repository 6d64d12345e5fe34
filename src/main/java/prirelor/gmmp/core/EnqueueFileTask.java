package prirelor.gmmp.core;

import android.net.Uri;
import java.io.File;
import prirelor.gmmp.data.model.FileTrack;
import app.media2.FileUtils;

/**
 * Adds a file (a cue sheet as its tracks) at the end of the queue.
 */
public class EnqueueFileTask implements Runnable {
    private final MusicService service;
    private final File file;

    public EnqueueFileTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnEnqueue();
        if (FileUtils.isCueSheet(file)) {
            service.enqueueCueSheet(file);
        } else {
            service.addTrackToQueue(new FileTrack(-1L, new Uri.Builder().encodedPath(file.getAbsolutePath()).build()));
        }
    }
}
