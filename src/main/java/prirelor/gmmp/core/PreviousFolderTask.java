/*
 * Runnable that plays the folder before the given one, handing the work to FolderSteps.
 */
package prirelor.gmmp.core;

import java.io.File;

/**
 * Plays the folder before the playing track's folder.
 */
public class PreviousFolderTask implements Runnable {
    private final MusicService service;
    private final File folder;

    public PreviousFolderTask(MusicService service, File folder) {
        this.service = service;
        this.folder = folder;
    }

    @Override
    public void run() {
        // The step of -1 selects the folder before this one.
        FolderSteps.play(service, folder, -1);
    }
}
