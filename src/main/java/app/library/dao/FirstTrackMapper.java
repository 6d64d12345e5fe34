/*
 * Runs one SQL statement on a connection and maps only its first result row through
 * QueueDaoImpl.cursorToQueueItem, or returns null when the result is empty; the statement is
 * closed on every path.
 */
package app.library.dao;

import app.functions.Callback;
import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class FirstTrackMapper implements Callback {
    public final String sql;
    public final RoomRawQuery callback;
    public final QueueDaoImpl dao;

    public FirstTrackMapper(String sql, RoomRawQuery callback, QueueDaoImpl dao) {
        this.sql = sql;
        this.callback = callback;
        this.dao = dao;
    }

    @Override
    public final Object invoke(Object database) {
        SQLiteConnection db = (SQLiteConnection) database;

        // The statement is prepared outside the try, so if prepare throws there is no statement to
        // close.
        SQLiteStatement cursor = db.prepare(sql);

        try {
            // Bind the query arguments
            callback.getBindingFunction().invoke(cursor);

            // There is a single step, so any rows after the first are never read.
            if (cursor.step()) {
                // Map only the first row
                return QueueDaoImpl.cursorToQueueItem(cursor);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }
}
