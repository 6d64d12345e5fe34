/*
 * Binds a Range into an INSERT on artist_albums, with start as artist_id, end as album_id and
 * offset as id.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import span.Range;

// Insert adapters for inserting and getting row IDs
public final class ArtistAlbumInsertAdapter extends EntityInsertAdapter<Range> {
    @Override
    public final void bind(SQLiteStatement statement, Range record) {
        statement.bindLong(1, record.start);
        statement.bindLong(2, record.end);
        statement.bindLong(3, record.offset);
    }

    @Override
    public final String createQuery() {
        // nullif turns a zero offset into NULL for id, and OR ABORT makes a constraint conflict
        // fail the insert with an error.
        return "INSERT OR ABORT INTO `artist_albums` (`artist_id`,`album_id`,`id`) VALUES (?,?,nullif(?, 0))";
    }
}
