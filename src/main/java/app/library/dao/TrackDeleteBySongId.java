/*
 * Deletes every tracks row with the given song id on the connection it receives. It returns how
 * many rows went as a boxed Integer and rethrows failures unchanged.
 */
package app.library.dao;

import app.functions.Callback;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class TrackDeleteBySongId implements Callback {
    public final long $songId;

    public TrackDeleteBySongId(long songId) {
        this.$songId = songId;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            SQLiteConnection connection = (SQLiteConnection) o;
            SQLiteStatement prepare = connection.prepare("DELETE FROM tracks WHERE song_id = ?");
            int changedRows;
            try {
                prepare.bindLong(1, this.$songId);
                prepare.step();
                // The count is read right after step on the same connection, before the statement
                // is closed and before anything else runs on it.
                changedRows = RawQueries.changedRowCount(connection);
            } finally {
                prepare.close();
            }
            return Integer.valueOf(changedRows);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
