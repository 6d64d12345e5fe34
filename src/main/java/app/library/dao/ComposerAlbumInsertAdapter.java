/*
 * Binds a Bounds into an INSERT on composer_albums, with min as composer_id, max as album_id and
 * offset as id.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import span.Bounds;

public final class ComposerAlbumInsertAdapter extends EntityInsertAdapter<Bounds> {
    @Override
    public final void bind(SQLiteStatement statement, Bounds record) {
        statement.bindLong(1, record.min);
        statement.bindLong(2, record.max);
        statement.bindLong(3, record.offset);
    }

    @Override
    public final String createQuery() {
        // A zero offset reaches id as NULL through nullif; a conflicting row makes OR ABORT fail
        // the statement.
        return "INSERT OR ABORT INTO `composer_albums` (`composer_id`,`album_id`,`id`) VALUES (?,?,nullif(?, 0))";
    }
}
