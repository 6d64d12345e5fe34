/*
 * Binds a ComposerEntity into an UPDATE matched on composer_id. ComposerDao.update and updateAll
 * run it once per entity through handleMultiple.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.ComposerEntity;

public final class ComposerUpdateAdapter extends EntityDeleteOrUpdateAdapter {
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
        sqlStatement.bindLong(4, composerEntity.id);
        // The id is bound twice. Position 4 writes composer_id and position 5 picks the row in the
        // WHERE clause, so the key stays the same.
        sqlStatement.bindLong(5, composerEntity.id);
    }

    @Override // app.db.EntityInsertAdapter
    public final String createQuery() {
        // OR ABORT stops the statement on a constraint conflict such as a unique-key clash. An id
        // that matches no row changes nothing.
        return "UPDATE OR ABORT `composers` SET `composer` = ?,`composer_sort` = ?,`composer_date_added` = ?,`composer_id` = ? WHERE `composer_id` = ?";
    }
}
