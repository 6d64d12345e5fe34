/*
 * Inserts an album_mbids row with the same bindings as the abort variant (rowId, label, position).
 * OR REPLACE removes any row that conflicts on a unique key first, and nullif turns a position of
 * 0 into NULL.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import app.records.IdLabelRecord;

public final class AlbumMbidInsertReplace extends EntityInsertAdapter {
    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `album_mbids` (`album_id`,`mbid`,`id`) VALUES (?,?,nullif(?, 0))";
    }

    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        IdLabelRecord idLabelRecord = (IdLabelRecord) entity;
        statement.bindLong(1, idLabelRecord.rowId);
        statement.bindText(2, idLabelRecord.label);
        statement.bindLong(3, idLabelRecord.position);
    }
}
