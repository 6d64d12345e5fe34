/*
 * Appends a folder's audio files to the end of the playback service's queue as file tracks, in the
 * order given by the file sorter's comparator, after cancelling shuffle for the enqueue.
 */
package prirelor.gmmp.core;

import android.net.Uri;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import prirelor.gmmp.data.model.FileTrack;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.util.FileFilter;
import prirelor.gmmp.util.FileSorter;

/**
 * Adds a folder's audio files, in name order, at the end of the queue.
 */
public class EnqueueFolderTask implements Runnable {
    private final MusicService service;
    private final File folder;

    public EnqueueFolderTask(MusicService service, File folder) {
        this.service = service;
        this.folder = folder;
    }

    @Override
    public void run() {
        service.cancelShuffleOnEnqueue();
        File[] files = folder.listFiles(new FileFilter(true, false, false));
        // An unreadable folder (null) or one with no matching files adds nothing, though shuffle
        // was already cancelled.
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files, FileSorter.getComparator());
        ArrayList<MediaTrack> tracks = new ArrayList<>();
        for (File file : files) {
            tracks.add(new FileTrack(-1L, new Uri.Builder().encodedPath(file.getAbsolutePath()).build()));
        }
        // The tracks go to the service in one call, not one by one.
        service.addListToQueue(tracks);
    }
}
