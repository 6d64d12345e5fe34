/*
 * Binds a ComposerEntity into the INSERT OR ABORT that ComposerDao.insertAndReturnId runs. The
 * values go in order: name, sort name, date as an epoch long or NULL, then id.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.ComposerEntity;

public final class ComposerInsertAdapter extends EntityInsertAdapter {
    @Override // app.db.EntityInsertAdapter
    public final void bind(SQLiteStatement sqlStatement, Object obj) {
        ComposerEntity composerEntity = (ComposerEntity) obj;
        sqlStatement.bindText(1, composerEntity.name);
        sqlStatement.bindText(2, composerEntity.sortName);
        Long lDateToLong = ResourceEncoder.dateToLong(composerEntity.dateAdded);
        // dateToLong gives null for a missing date, and that null has to be bound as SQL NULL
        // explicitly.
        if (lDateToLong == null) {
            sqlStatement.bindNull(3);
        } else {
            sqlStatement.bindLong(3, lDateToLong);
        }
        sqlStatement.bindLong(4, composerEntity.id);
    }

    @Override // app.db.EntityInsertAdapter
    public final String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entity with id 0 can get a key from the
        // database when composer_id is an integer primary key. OR ABORT fails the statement on a
        // constraint conflict.
        return "INSERT OR ABORT INTO `composers` (`composer`,`composer_sort`,`composer_date_added`,`composer_id`) VALUES (?,?,?,nullif(?, 0))";
    }
}
