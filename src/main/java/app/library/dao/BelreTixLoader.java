/*
 * Reads up to a given number of album_shuffle_table rows in random order on the connection it is
 * handed, building one Cursor2 per row. BelreTixDaoImpl runs it as the read block of a
 * transaction.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

public final class BelreTixLoader implements Function1 {
    /**
     * Bound as the LIMIT. SQLite returns no rows for 0 and applies no upper bound for a negative
     * value.
     */
    public final int albumCount;

    public BelreTixLoader(int albumCount) {
        this.albumCount = albumCount;
    }

    @Override
    public final Object invoke(Object conn) {
        int _limit = this.albumCount;
        String _sql = "SELECT * FROM album_shuffle_table ORDER BY RANDOM() LIMIT ?";
        final SQLiteStatement _stmt = ((SQLiteConnection) conn).prepare(_sql);
        try {
            int _argIndex = 1;
            // binding parameter [1] => limit
            _stmt.bindLong(_argIndex, _limit);
            // Both columns must be in the result. A missing one throws before any row is read.
            final int _cursorIndexOfBelreTixAlbumId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "album_shuffle_album_id");
            final int _cursorIndexOfBelreTixPosition = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "album_shuffle_id");
            final List<data.model.Cursor2> _result = new ArrayList<data.model.Cursor2>();
            while (_stmt.step()) {
                final long _item_id;
                _item_id = _stmt.getLong(_cursorIndexOfBelreTixAlbumId);
                final data.model.Cursor2 _item;
                // album_shuffle_album_id is passed to the constructor, and album_shuffle_id fills
                // position, the key that BelreTixDelete matches.
                _item = new data.model.Cursor2(_item_id);
                final long _tmpPosition;
                _tmpPosition = _stmt.getLong(_cursorIndexOfBelreTixPosition);
                _item.position = _tmpPosition;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The statement is closed even if binding or stepping throws.
            _stmt.close();
        }
    }
}
