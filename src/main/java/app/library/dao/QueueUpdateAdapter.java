/*
 * Rewrites every column of the queue row whose queue_id equals the item's id, and OR ABORT makes a
 * constraint conflict fail the statement.
 */
package app.library.dao;

import data.model.QueueItem;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class QueueUpdateAdapter extends EntityDeleteOrUpdateAdapter {
    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        QueueItem queueItem = (QueueItem) obj;
        statement.bindLong(1, queueItem.position);
        statement.bindLong(2, queueItem.trackId);
        statement.bindLong(3, queueItem.shufflePosition);
        // The id fills slot 4, which sets queue_id to its current value, and slot 5 in the WHERE
        // clause.
        statement.bindLong(4, queueItem.id);
        statement.bindLong(5, queueItem.id);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `queue_table` SET `queue_position` = ?,`queue_track_id` = ?,`queue_shuffle_position` = ?,`queue_id` = ? WHERE `queue_id` = ?";

    }
}
