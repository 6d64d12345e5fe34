/*
 * Updates one album_shuffle_table row from a Cursor2, finding the row by its position.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Cursor2;

public final class BelreTixUpdate extends EntityDeleteOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `album_shuffle_table` SET `album_shuffle_album_id` = ?,`album_shuffle_id` = ? WHERE `album_shuffle_id` = ?";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object value) {
        Cursor2 pluto = (Cursor2) value;
        statement.bindLong(1, pluto.id);
        statement.bindLong(2, pluto.position);
        // Position is bound to both the SET and the WHERE key, so the key stays the same and only
        // album_shuffle_album_id can change.
        statement.bindLong(3, pluto.position);
    }
}
