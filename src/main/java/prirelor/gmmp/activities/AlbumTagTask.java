package prirelor.gmmp.activities;

import prirelor.gmmp.data.provider.query.MediaUris;

/**
 * Writes the album editor's fields into every track of the album. A null field is left as it is.
 */
public class AlbumTagTask implements Runnable {
    private final TagEditorActivity activity;
    private final String artist;
    private final String albumArtist;
    private final String album;
    private final String genre;
    private final String year;

    public AlbumTagTask(TagEditorActivity activity, String artist, String albumArtist, String album, String genre, String year) {
        this.activity = activity;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }

    @Override
    public void run() {
        for (String file : TagTaskFiles.of(activity, MediaUris.forAlbum(activity, activity.itemId))) {
            activity.saveTagsToFile(file, artist, albumArtist, album, genre, year, null, null, null, null);
        }
    }
}
