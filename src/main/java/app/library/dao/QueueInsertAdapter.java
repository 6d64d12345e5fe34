/*
 * Adds one queue row per QueueItem, and a constraint conflict fails the statement with an error
 * rather than touching existing rows.
 */
package app.library.dao;

import data.model.QueueItem;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

/**
 * Binds a QueueItem to INSERT OR ABORT. Slot order follows the column list in createQuery().
 */
public final class QueueInsertAdapter extends EntityInsertAdapter {
    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        QueueItem queueItem = (QueueItem) obj;
        statement.bindLong(1, queueItem.position);
        statement.bindLong(2, queueItem.trackId);
        statement.bindLong(3, queueItem.shufflePosition);
        // nullif in the query turns an id of 0 into NULL, so an item still holding id 0 inserts
        // NULL into queue_id.
        statement.bindLong(4, queueItem.id);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `queue_table` (`queue_position`,`queue_track_id`,`queue_shuffle_position`,`queue_id`) VALUES (?,?,?,nullif(?, 0))";
    }
}
