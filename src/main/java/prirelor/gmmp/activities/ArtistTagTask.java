package prirelor.gmmp.activities;

import prirelor.gmmp.data.provider.query.MediaUris;

/**
 * Writes the artist editor's fields into every track of the artist. A null field is left as it is.
 */
public class ArtistTagTask implements Runnable {
    private final TagEditorActivity activity;
    private final String artist;
    private final String albumArtist;
    private final String genre;

    public ArtistTagTask(TagEditorActivity activity, String artist, String albumArtist, String genre) {
        this.activity = activity;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.genre = genre;
    }

    @Override
    public void run() {
        for (String file : TagTaskFiles.of(activity, MediaUris.forArtist(activity, activity.itemId))) {
            activity.saveTagsToFile(file, artist, albumArtist, null, genre, null, null, null, null, null);
        }
    }
}
