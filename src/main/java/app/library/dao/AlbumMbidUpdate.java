/*
 * Updates one album_mbids row, matched by id, setting album_id, mbid and id from the record.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import app.records.IdLabelRecord;

public final class AlbumMbidUpdate extends EntityDeleteOrUpdateAdapter {
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `album_mbids` SET `album_id` = ?,`mbid` = ?,`id` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        IdLabelRecord idLabelRecord = (IdLabelRecord) entity;
        statement.bindLong(1, idLabelRecord.rowId);
        statement.bindText(2, idLabelRecord.label);
        statement.bindLong(3, idLabelRecord.position);
        // position is bound both as the new id and as the WHERE key, so the row keeps its id. OR
        // ABORT fails the statement on a conflict.
        statement.bindLong(4, idLabelRecord.position);
    }
}
