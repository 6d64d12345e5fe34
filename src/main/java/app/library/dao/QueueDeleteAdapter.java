/*
 * Deletes a QueueItem by binding only its id to the one placeholder, so the row with that queue_id
 * is removed and no other field is consulted.
 */
package app.library.dao;

import data.model.QueueItem;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class QueueDeleteAdapter extends EntityDeleteOrUpdateAdapter {
    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        statement.bindLong(1, ((QueueItem) obj).id);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `queue_table` WHERE `queue_id` = ?";
    }
}
