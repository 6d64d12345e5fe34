/*
 * Binds a QueueItem like QueueInsertAdapter, but with INSERT OR REPLACE. A conflicting row, such
 * as one with the same queue_id, is deleted and replaced, and an id of 0 still becomes NULL
 * through nullif.
 */
package app.library.dao;

import data.model.QueueItem;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

public final class QueueInsertReplaceAdapter extends EntityInsertAdapter {
    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        QueueItem queueItem = (QueueItem) obj;
        statement.bindLong(1, queueItem.position);
        statement.bindLong(2, queueItem.trackId);
        statement.bindLong(3, queueItem.shufflePosition);
        statement.bindLong(4, queueItem.id);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `queue_table` (`queue_position`,`queue_track_id`,`queue_shuffle_position`,`queue_id`) VALUES (?,?,?,nullif(?, 0))";
    }
}
