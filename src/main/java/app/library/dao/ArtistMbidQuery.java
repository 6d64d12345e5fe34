/*
 * Given a SQLiteConnection, prepares the select, binds the stored artist id, reads at most one row
 * into an IdLabelEntry and closes the statement on every path. Failures of any kind leave invoke
 * as unchecked throws.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import app.records.IdLabelEntry;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;

/**
 * Runs the per-artist mbid lookup on an open SQLiteConnection and returns an IdLabelEntry, or null.
 */
public final class ArtistMbidQuery implements Function1 {
    public final long artistId;

    public ArtistMbidQuery(long artistId) {
        this.artistId = artistId;
    }

    @Override
    public final Object invoke(Object database) {
        try {
            long _bindId = this.artistId;
            SQLiteStatement _stmt = ((SQLiteConnection) database).prepare("SELECT * FROM artist_mbids WHERE artist_id = ?");
            try {
                _stmt.bindLong(1, _bindId);
                // Each of these lookups throws if its column is absent, so a schema lacking one
                // fails before any row is read.
                int _columnIndexOfArtistId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "artist_id");
                int _columnIndexOfMbid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mbid");
                int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                IdLabelEntry _result = null;
                // Only the first matching row is read; with no match the result stays null.
                if (_stmt.step()) {
                    long _tmpArtistId = _stmt.getLong(_columnIndexOfArtistId);
                    String _tmpMbid = _stmt.getText(_columnIndexOfMbid);
                    _result = new IdLabelEntry(_tmpArtistId, _tmpMbid);
                    // The row's id column is set separately, as position, after the entry is
                    // constructed.
                    _result.position = _stmt.getLong(_columnIndexOfId);
                }
                return _result;
            } finally {
                _stmt.close();
            }
        } catch (Throwable throwable) {
            // Checked and unchecked throwables are rethrown unchanged; the inner finally has
            // already closed the statement.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
