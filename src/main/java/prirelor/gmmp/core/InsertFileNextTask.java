/*
 * Inserts a file right after the playing queue entry, cancelling shuffle for play-next first.
 */
package prirelor.gmmp.core;

import java.io.File;

/**
 * Puts a file after the playing entry.
 */
public class InsertFileNextTask implements Runnable {
    private final MusicService service;
    private final File file;

    public InsertFileNextTask(MusicService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlayNext();
        PlayQueue queue = service.getQueue();
        // An empty queue takes the file at index 0; otherwise it goes at position + 1, so position
        // 3 puts it at 4.
        service.insertFile(file, queue.size() == 0 ? 0 : queue.getPosition() + 1);
    }
}
