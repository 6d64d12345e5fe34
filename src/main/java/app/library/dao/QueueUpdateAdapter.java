package app.library.dao;

import data.model.QueueItem;

public final class QueueUpdateAdapter extends N0.e_2 {
    @Override
    public final void b(Y0.c_2 statement, Object obj) {
        QueueItem queueItem = (QueueItem) obj;
        statement.d(1, queueItem.position);
        statement.d(2, queueItem.trackId);
        statement.d(3, queueItem.shufflePosition);
        // Slot 4 sets queue_id and slot 5 selects the row. Both hold the same id, so the key is
        // unchanged. An id of 0 is not mapped to NULL here.
        statement.d(4, queueItem.id);
        statement.d(5, queueItem.id);
    }

    @Override
    public final String r() {
        return "UPDATE OR ABORT `queue_table` SET `queue_position` = ?,`queue_track_id` = ?,`queue_shuffle_position` = ?,`queue_id` = ? WHERE `queue_id` = ?";

    }
}
