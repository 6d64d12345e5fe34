/*
 * Saves a track editor's fields into one file. That file is the opened file's path when isFile is
 * true, and otherwise the file of the library track with the editor's item id. The writing itself
 * goes through the editor's saveTagsToFile.
 */
package prirelor.gmmp.activities;

import prirelor.gmmp.data.model.MediaTrack;

/**
 * Writes the track editor's fields into the track's file (the file opened, or the library
 * track's). A null field is left as it is.
 */
public class TrackTagTask implements Runnable {
    private final TagEditorActivity activity;
    private final Boolean isFile;
    private final String artist;
    private final String albumArtist;
    private final String album;
    private final String trackName;
    private final String trackNo;
    private final String genre;
    private final String year;
    private final String comment;
    private final String discNo;

    public TrackTagTask(TagEditorActivity activity, Boolean isFile, String artist, String albumArtist, String album,
                        String trackName, String trackNo, String genre, String year, String comment, String discNo) {
        this.activity = activity;
        this.isFile = isFile;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.trackName = trackName;
        this.trackNo = trackNo;
        this.genre = genre;
        this.year = year;
        this.comment = comment;
        this.discNo = discNo;
    }

    @Override
    public void run() {
        String file = null;
        // A null isFile counts as false and leads to the library lookup.
        if (isFile != null && isFile) {
            file = activity.filename;
        } else if (activity.musicSource != null) {
            MediaTrack track = activity.musicSource.getTrack(activity, activity.itemId);
            // If the track is not found, or there is no music source, file stays null and nothing
            // is written.
            file = track != null ? track.toString() : null;
        }
        if (file != null) {
            // The arguments follow saveTagsToFile's order, not the constructor's: genre and year
            // come before trackName, and discNo comes before comment.
            activity.saveTagsToFile(file, artist, albumArtist, album, genre, year, trackName, trackNo, discNo, comment);
        }
    }
}
