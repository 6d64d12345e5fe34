/*
 * Deletes one album_mbids row. The record's position field is bound as the id in the WHERE clause,
 * so only the row with that id is removed.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import app.records.IdLabelRecord;

public final class AlbumMbidDelete extends EntityDeleteOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "DELETE FROM `album_mbids` WHERE `id` = ?";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        statement.bindLong(1, ((IdLabelRecord) entity).position);
    }
}
