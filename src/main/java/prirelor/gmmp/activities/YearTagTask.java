/*
 * Writes the album editor's fields (artist, album artist, album, genre and year) through the
 * editor's saveTagsToFile into every audio file collected from the folder the editor opened.
 */
package prirelor.gmmp.activities;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the album editor's fields into every audio file of the folder opened (its sub-folders
 * included); without album data nothing is written.
 */
public class YearTagTask implements Runnable {
    private final TagEditorActivity activity;
    private final Boolean hasData;
    private final String artist;
    private final String albumArtist;
    private final String album;
    private final String genre;
    private final String year;

    public YearTagTask(TagEditorActivity activity, Boolean hasData, String artist, String albumArtist, String album,
                       String genre, String year) {
        this.activity = activity;
        this.hasData = hasData;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }

    @Override
    public void run() {
        // If hasData is null or false, or no path was opened, the task ends without writing
        // anything.
        if (hasData == null || !hasData || activity.filename == null) {
            return;
        }
        ArrayList<File> files = new ArrayList<>();
        activity.collectAudioFiles(new File(activity.filename), files, false);
        for (File file : files) {
            // Only the album-wide fields are passed; track name, track number, disc number and
            // comment go as null.
            activity.saveTagsToFile(file.getAbsolutePath(), artist, albumArtist, album, genre, year, null, null, null, null);
        }
    }
}
