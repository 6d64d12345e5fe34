/*
 * Writes edited tag fields into one audio file on whatever thread runs it. Each non-null field is
 * set on a Tag opened for the file, with the number fields parsed first, and then the tag is saved
 * once. Save failures and runtime errors reach the tag editor through handleSaveError, together
 * with the file name.
 */
package prirelor.gmmp.activities;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.exceptions.SaveException;

/**
 * Writes the given fields into one file's tags; a null field is left as it is.
 */
public class SaveTagsTask implements Runnable {
    private final TagEditorActivity activity;
    private final String artist;
    private final String albumArtist;
    private final String album;
    private final String genre;
    private final String track;
    private final String disc;
    private final String year;
    private final String trackNo;
    private final String comment;
    private final String filename;

    public SaveTagsTask(TagEditorActivity activity, String artist, String albumArtist, String album, String genre,
                        String track, String disc, String year, String trackNo, String comment, String filename) {
        this.activity = activity;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.genre = genre;
        this.track = track;
        this.disc = disc;
        this.year = year;
        this.trackNo = trackNo;
        this.comment = comment;
        this.filename = filename;
    }

    /**
     * Parses the trimmed text as an int and gives 0 for anything else: " 7 " gives 7, while "7a"
     * or "" gives 0. Callers check for null first, because a null text would fail on trim.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void run() {
        try {
            Tag tag = new Tag(filename, true);
            // Only null skips a field, so an empty string is still written.
            if (artist != null) {
                tag.setArtist(artist);
            }
            if (albumArtist != null) {
                tag.setAlbumArtist(albumArtist);
            }
            if (album != null) {
                tag.setAlbum(album);
            }
            if (genre != null) {
                tag.setGenre(genre);
            }
            if (track != null) {
                tag.setTrackName(track);
            }
            if (disc != null) {
                tag.setDiscNumber(number(disc));
            }
            if (year != null) {
                tag.setYear(number(year));
            }
            if (trackNo != null) {
                tag.setTrackNo(number(trackNo));
            }
            if (comment != null) {
                tag.setComment(comment);
            }
            // save returning false is a failure without an exception, so it is reported with the
            // file name alone.
            if (!tag.save()) {
                activity.handleSaveError(new SaveException(filename));
            }
        } catch (SaveException e) {
            // A SaveException is passed on to the caller as it is, instead of being reported here.
            throw e;
        } catch (RuntimeException e) {
            // Any other runtime failure, for example from opening the tag or setting a field, is
            // wrapped with the file name and its cause and reported to the editor.
            activity.handleSaveError(new SaveException(filename, e));
        }
    }
}
