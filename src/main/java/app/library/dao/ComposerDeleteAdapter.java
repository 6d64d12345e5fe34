/*
 * Binds only the entity's id into a DELETE matched on composer_id. All other fields of the entity
 * are ignored, and an id that matches no row deletes nothing.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.ComposerEntity;

public final class ComposerDeleteAdapter extends EntityDeleteOrUpdateAdapter {
    @Override // app.db.EntityInsertAdapter
    public final void bind(SQLiteStatement sqlStatement, Object obj) {
        sqlStatement.bindLong(1, ((ComposerEntity) obj).id);
    }

    @Override // app.db.EntityInsertAdapter
    public final String createQuery() {
        return "DELETE FROM `composers` WHERE `composer_id` = ?";
    }
}
