package app.library.dao;

import N0.EntityInsertAdapter;
import Y0.SqlStatement;
import data.model.Cursor2;

public final class BelreTixInsert extends EntityInsertAdapter {
    @Override
    public final String r() {
        return "INSERT OR ABORT INTO `album_shuffle_table` (`album_shuffle_album_id`,`album_shuffle_id`) VALUES (?,nullif(?, 0))";
    }

    @Override
    public final void b(SqlStatement statement, Object value) {
        Cursor2 pluto = (Cursor2) value;
        statement.d(1, pluto.id);
        // position fills album_shuffle_id. A position of 0 becomes NULL through nullif instead of
        // being stored as 0.
        statement.d(2, pluto.position);
    }
}
