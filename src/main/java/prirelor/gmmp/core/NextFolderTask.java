package prirelor.gmmp.core;

import java.io.File;

/**
 * Plays the folder after the playing track's folder (in name order, among its siblings).
 */
public class NextFolderTask implements Runnable {
    private final MusicService service;
    private final File folder;

    public NextFolderTask(MusicService service, File folder) {
        this.service = service;
        this.folder = folder;
    }

    @Override
    public void run() {
        FolderSteps.play(service, folder, 1);
    }
}
