/*
 * Uses the same row mapping as BelreTixInsert, except that a row whose key already exists is
 * replaced instead of aborting.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Cursor2;

public final class BelreTixReplace extends EntityInsertAdapter {
    @Override
    public final String createQuery() {
        // A zero position still becomes NULL through nullif.
        return "INSERT OR REPLACE INTO `album_shuffle_table` (`album_shuffle_album_id`,`album_shuffle_id`) VALUES (?,nullif(?, 0))";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object value) {
        Cursor2 pluto = (Cursor2) value;
        statement.bindLong(1, pluto.id);
        statement.bindLong(2, pluto.position);
    }
}
