/*
 * Deletes an Album by binding only its id to the single placeholder, so other fields are ignored
 * and an id matching no row deletes nothing.
 */
package app.library.dao;

import data.model.Album;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class DeleteAdapter extends EntityDeleteOrUpdateAdapter {
    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        statement.bindLong(1, ((Album) obj).id);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `albums` WHERE `album_id` = ?";
    }
}
