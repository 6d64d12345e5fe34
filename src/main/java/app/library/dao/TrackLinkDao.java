package app.library.dao;

import span.ComposerLink;
import span.ParcelableSpan;
import span.PlaylistLink;

/**
 * Writes for the genre, composer and playlist link tables. Each insert returns a long.
 */
public interface TrackLinkDao {
    long insertGenreTrack(ParcelableSpan mediaMetaEntry);

    long insertComposerTrack(ComposerLink composerTrack);

    long insertPlaylistTrack(PlaylistLink playlistTrack);

    void deleteGenreTracks(long genreId);

    void deleteComposerTracks(long trackId);

    void deleteTrackLinks(long trackId);
}
