package app.library.dao;

import N0.EntityInsertAdapter;
import Y0.SqlStatement;
import span.ArtistLink;

public final class ArtistTrackInsert extends EntityInsertAdapter {
    @Override
    public final String r() {
        return "INSERT OR ABORT INTO `artist_tracks` (`artist_id`,`song_id`,`id`) VALUES (?,?,nullif(?, 0))";
    }

    @Override
    public final void b(SqlStatement statement, Object value) {
        ArtistLink artistLink = (ArtistLink) value;
        statement.d(1, artistLink.artistId);
        statement.d(2, artistLink.songId);
        // Unlike the genre and composer adapters, this binds the link's own id. Only an id of 0
        // becomes NULL through nullif.
        statement.d(3, artistLink.id);
    }
}
