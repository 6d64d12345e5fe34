package app.library.dao;

import data.model.QueueItem;

/**
 * Same bindings as QueueInsertAdapter. On a queue_id conflict, the existing row is deleted and
 * this one written.
 */
public final class QueueInsertReplaceAdapter extends N0.e_2 {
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
        // An id of 0 is stored as NULL through nullif.
        return "INSERT OR REPLACE INTO `queue_table` (`queue_position`,`queue_track_id`,`queue_shuffle_position`,`queue_id`) VALUES (?,?,?,nullif(?, 0))";
    }
}
