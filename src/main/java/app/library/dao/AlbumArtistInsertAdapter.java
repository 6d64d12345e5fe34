/*
 * Binds a Span into an INSERT on albumartist_albums, with start as artist_id, end as album_id and
 * offset as id.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import span.Span;

public final class AlbumArtistInsertAdapter extends EntityInsertAdapter<Span> {
    @Override
    public final void bind(SQLiteStatement statement, Span record) {
        statement.bindLong(1, record.start);
        statement.bindLong(2, record.end);
        statement.bindLong(3, record.offset);
    }

    @Override
    public final String createQuery() {
        // nullif sends a zero offset as NULL for id; OR ABORT makes a constraint conflict fail the
        // statement.
        return "INSERT OR ABORT INTO `albumartist_albums` (`artist_id`,`album_id`,`id`) VALUES (?,?,nullif(?, 0))";
    }
}
