package app.library.dao;

import N0.EntityInsertAdapter;
import Y0.SqlStatement;
import data.model.Cursor2;

public final class BelreTixUpdate extends EntityInsertAdapter {
    @Override
    public final String r() {
        return "UPDATE OR ABORT `album_shuffle_table` SET `album_shuffle_album_id` = ?,`album_shuffle_id` = ? WHERE `album_shuffle_id` = ?";
    }

    @Override
    public final void b(SqlStatement statement, Object value) {
        Cursor2 pluto = (Cursor2) value;
        statement.d(1, pluto.id);
        statement.d(2, pluto.position);
        // position is bound both as the new value and as the WHERE key, so the key never changes.
        // Only album_shuffle_album_id does.
        statement.d(3, pluto.position);
    }
}
