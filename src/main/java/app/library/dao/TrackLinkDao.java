/*
 * Contract for inserting genre, composer and artist link records, each returning a long, and for
 * deleting links by genre or track id.
 */
package app.library.dao;

import span.ArtistLink;
import span.ComposerLink;
import span.GenreLink;

public interface TrackLinkDao {
    long insertGenreTrack(GenreLink mediaMetaEntry);

    long insertComposerTrack(ComposerLink composerTrack);

    long insertArtistTrack(ArtistLink artistTrack);

    void deleteGenreTracks(long genreId);

    void deleteComposerTracks(long trackId);

    void deleteTrackLinks(long trackId);
}
