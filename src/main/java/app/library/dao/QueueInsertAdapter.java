package app.library.dao;

import data.model.QueueItem;

/**
 * Binds a QueueItem to INSERT OR ABORT. Slot order follows the column list in r().
 */
public final class QueueInsertAdapter extends N0.e_2 {
    @Override
    public final void b(Y0.c_2 statement, Object obj) {
        QueueItem queueItem = (QueueItem) obj;
        statement.d(1, queueItem.position);
        statement.d(2, queueItem.trackId);
        statement.d(3, queueItem.shufflePosition);
        statement.d(4, queueItem.id);
    }

    @Override
    public final String r() {
        // An id of 0 becomes NULL through nullif. An existing queue_id aborts the insert.
        return "INSERT OR ABORT INTO `queue_table` (`queue_position`,`queue_track_id`,`queue_shuffle_position`,`queue_id`) VALUES (?,?,?,nullif(?, 0))";
    }
}
