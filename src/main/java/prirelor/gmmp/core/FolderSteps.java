/*
 * Finds the nearest sibling folder, by name and in the given direction, that holds audio files,
 * and replaces the queue with it.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.util.FileFilter;
import prirelor.gmmp.util.FileSorter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Steps from a folder to the next (or previous) folder beside it that holds audio files, and
 * plays it.
 */
class FolderSteps {
    private FolderSteps() {
    }

    /**
     * With sibling folders a, b, c, folder b and step 1, only c is checked; with step -1, only a.
     */
    static void play(MusicService service, File folder, int step) {
        if (folder == null || folder.getParentFile() == null) {
            return;
        }
        File[] siblings = folder.getParentFile().listFiles(File::isDirectory);
        if (siblings == null) {
            return;
        }
        Arrays.sort(siblings, FileSorter.byName());
        ArrayList<File> list = new ArrayList<>(Arrays.asList(siblings));
        int index = list.indexOf(folder);
        // The loop does not run when the folder is not among the listed siblings (index -1);
        // folders without audio files are passed over.
        for (int i = index + step; index >= 0 && i >= 0 && i < list.size(); i += step) {
            File candidate = list.get(i);
            File[] audio = candidate.listFiles(new FileFilter(true, false, false));
            if (audio != null && audio.length > 0) {
                // Load, quick scan and the track change report happen only for the first matching
                // folder; none of them runs when no folder matches.
                service.clearAndLoadFile(candidate, false);
                service.quickScan(candidate);
                service.onTrackChanged();
                return;
            }
        }
    }
}
