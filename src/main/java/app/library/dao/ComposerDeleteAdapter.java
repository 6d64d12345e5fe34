package app.library.dao;

import app.db.EntityInsertAdapter;
import app.db.SqlStatement;
import data.model.ComposerEntity;

/**
 * Deletes by key only; the other entity fields are ignored.
 */
public final class ComposerDeleteAdapter extends EntityInsertAdapter {
    @Override // app.db.EntityInsertAdapter
    public final void bind(SqlStatement sqlStatement, Object obj) {
        sqlStatement.bindLong(1, ((ComposerEntity) obj).id);
    }

    @Override // app.db.EntityInsertAdapter
    public final String createQuery() {
        return "DELETE FROM `composers` WHERE `composer_id` = ?";
    }
}
