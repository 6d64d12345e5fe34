/*
 * Turns an ArtistLink into one row of artist_tracks: Room prepares the statement from createQuery
 * and calls bind once for each link.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import span.ArtistLink;

public final class ArtistTrackInsert extends EntityInsertAdapter {
    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `artist_tracks` (`artist_id`,`song_id`,`id`) VALUES (?,?,nullif(?, 0))";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object value) {
        ArtistLink artistLink = (ArtistLink) value;
        statement.bindLong(1, artistLink.artistId);
        statement.bindLong(2, artistLink.songId);
        // A zero id is sent as 0 and stored as NULL through nullif.
        statement.bindLong(3, artistLink.id);
    }
}
