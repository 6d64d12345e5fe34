package app.library.dao;

import N0.EntityInsertAdapter;
import Y0.SqlStatement;
import data.model.Cursor2;

public final class BelreTixDelete extends EntityInsertAdapter {
    @Override
    public final String r() {
        return "DELETE FROM `album_shuffle_table` WHERE `album_shuffle_id` = ?";
    }

    @Override
    public final void b(SqlStatement statement, Object value) {
        // Rows are matched on position alone, which is the album_shuffle_id column. The Cursor2 id
        // plays no part.
        statement.d(1, ((Cursor2) value).position);
    }
}
