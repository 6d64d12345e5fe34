/*
 * Maps a GenreLink to one genre_tracks row through Room's insert adapter.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import span.GenreLink;

public final class GenreTrackInsert extends EntityInsertAdapter {
    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `genre_tracks` (`genre_id`,`song_id`,`id`) VALUES (?,?,nullif(?, 0))";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object value) {
        GenreLink genreLink = (GenreLink) value;
        statement.bindLong(1, genreLink.genreId);
        statement.bindLong(2, genreLink.songId);
        // The id parameter is always 0, so nullif stores NULL for it on every insert.
        statement.bindLong(3, 0L);
    }
}
