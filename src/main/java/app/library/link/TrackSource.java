/*
 * Supplies one file's artist, composer and genre names with sort forms, and builds its Track2 row,
 * new or merged.
 */
package app.library.link;

import data.model.Track2;

public interface TrackSource {
    Track2 toTrack(long albumId, Track2 track2);

    String getFilename();

    Track2 toTrackNew(long albumId);

    String getAlbumArtist();

    String getAlbumArtistSort();

    String getArtist();

    String getArtistSort();

    String getComposer();

    String getComposerSort();

    String getGenre();

}
