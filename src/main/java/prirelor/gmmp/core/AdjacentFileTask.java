/*
 * Reads the track's string form as a file path, lists the sibling files accepted by
 * FileFilter(true, false, false), sorts them by name and plays the neighbour one step forward or
 * back as a single track. It then quick-scans that folder.
 */
package prirelor.gmmp.core;

import android.net.Uri;
import java.io.File;
import java.util.Arrays;
import prirelor.gmmp.data.model.FileTrack;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.util.FileFilter;
import prirelor.gmmp.util.FileSorter;

/**
 * Plays the file after (or before) the playing one in its folder.
 */
public class AdjacentFileTask implements Runnable {
    private final MusicService service;
    private final MediaTrack track;
    private final boolean goBack;

    public AdjacentFileTask(MusicService service, MediaTrack track, boolean goBack) {
        this.service = service;
        this.track = track;
        this.goBack = goBack;
    }

    @Override
    public void run() {
        File file = new File(track.toString());
        File folder = file.getParentFile();
        File[] files = folder != null ? folder.listFiles(new FileFilter(true, false, false)) : null;
        // No parent folder, an unreadable folder or an empty listing: nothing is played.
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files, FileSorter.byName());
        int index = Arrays.asList(files).indexOf(file);
        int next = index + (goBack ? -1 : 1);
        // Index is -1 when the playing file is not in the filtered listing, and there is no
        // wrap-around: with 5 files, index 4 going forward gives next 5, which is out of range, so
        // nothing is played.
        if (index >= 0 && next >= 0 && next < files.length) {
            service.playSingleTrack(new FileTrack(-1L, new Uri.Builder().encodedPath(files[next].getAbsolutePath()).build()));
            service.quickScan(folder);
        }
    }
}
