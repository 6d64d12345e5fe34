package app.library.dao;

import data.model.QueueItem;

public final class QueueDeleteAdapter extends N0.e_2 {
    @Override
    public final void b(Y0.c_2 statement, Object obj) {
        statement.d(1, ((QueueItem) obj).id);
    }

    @Override
    public final String r() {
        // Matches on queue_id only. Position, track and shuffle fields are not used.
        return "DELETE FROM `queue_table` WHERE `queue_id` = ?";
    }
}
