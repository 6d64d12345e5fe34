/*
 * Binds a ComposerEntity the same way as ComposerInsertAdapter, but into an INSERT OR REPLACE.
 * With OR REPLACE, a row that clashes on a unique key is deleted and the new row is inserted in
 * its place.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.ComposerEntity;

public final class ComposerReplaceAdapter extends EntityInsertAdapter {
    @Override // app.db.EntityInsertAdapter
    public final void bind(SQLiteStatement sqlStatement, Object obj) {
        ComposerEntity composerEntity = (ComposerEntity) obj;
        sqlStatement.bindText(1, composerEntity.name);
        sqlStatement.bindText(2, composerEntity.sortName);
        Long lDateToLong = ResourceEncoder.dateToLong(composerEntity.dateAdded);
        if (lDateToLong == null) {
            sqlStatement.bindNull(3);
        } else {
            sqlStatement.bindLong(3, lDateToLong);
        }
        // Position 4 feeds nullif, so an id of 0 inserts NULL, while a nonzero id replaces any
        // existing row that has that key.
        sqlStatement.bindLong(4, composerEntity.id);
    }

    @Override // app.db.EntityInsertAdapter
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `composers` (`composer`,`composer_sort`,`composer_date_added`,`composer_id`) VALUES (?,?,?,nullif(?, 0))";
    }
}
