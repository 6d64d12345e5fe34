/*
 * Inserts a Cursor2 as an album_shuffle_table row: its id becomes album_shuffle_album_id and its
 * position becomes album_shuffle_id.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Cursor2;

public final class BelreTixInsert extends EntityInsertAdapter {
    @Override
    public final String createQuery() {
        // A zero position is stored as NULL. A conflicting key aborts the statement with an error.
        return "INSERT OR ABORT INTO `album_shuffle_table` (`album_shuffle_album_id`,`album_shuffle_id`) VALUES (?,nullif(?, 0))";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object value) {
        Cursor2 pluto = (Cursor2) value;
        statement.bindLong(1, pluto.id);
        statement.bindLong(2, pluto.position);
    }
}
