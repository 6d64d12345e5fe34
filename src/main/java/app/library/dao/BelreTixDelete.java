/*
 * Deletes one album_shuffle_table row per Cursor2 by matching its position against the
 * album_shuffle_id key.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Cursor2;

public final class BelreTixDelete extends EntityDeleteOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "DELETE FROM `album_shuffle_table` WHERE `album_shuffle_id` = ?";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object value) {
        // Only position is bound, so the id field plays no part.
        statement.bindLong(1, ((Cursor2) value).position);
    }
}
