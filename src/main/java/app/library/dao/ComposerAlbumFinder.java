/*
 * Reads the composer_albums row for one composer and album pair into a Bounds, with min as
 * composer_id, max as album_id and offset as id. This matches the order in which
 * ComposerAlbumInsertAdapter binds them. invoke returns null when the pair has no row, and
 * AlbumLinkDaoImpl.findComposerAlbum passes that result on without inserting anything.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import span.Bounds;

public final class ComposerAlbumFinder implements Function1<SQLiteConnection, Bounds> {
    public final long $albumId;
    public final long $composerId;

    public ComposerAlbumFinder(long composerId, long albumId) {
        this.$composerId = composerId;
        this.$albumId = albumId;
    }

    @Override
    public final Bounds invoke(SQLiteConnection db) {
        long composerId = this.$composerId;
        long albumId = this.$albumId;
        SQLiteStatement stmt = db.prepare("SELECT * FROM composer_albums WHERE composer_id=? AND album_id=?");
        try {
            stmt.bindLong(1, composerId);
            stmt.bindLong(2, albumId);
            // Each lookup throws if the SELECT * result has no column of that name, before any row
            // is stepped.
            int _cursorIndexOfComposerId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "composer_id");
            int _cursorIndexOfAlbumId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "album_id");
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
            Bounds _result = null;
            // Only the first matching row is mapped; if step returns false, the method returns
            // null.
            if (stmt.step()) {
                long _tmpComposerId = stmt.getLong(_cursorIndexOfComposerId);
                long _tmpAlbumId = stmt.getLong(_cursorIndexOfAlbumId);
                Bounds bounds = new Bounds(_tmpComposerId, _tmpAlbumId);
                // The id column goes into offset, which the Bounds constructor does not take.
                bounds.offset = stmt.getLong(_cursorIndexOfId);
                _result = bounds;
            }
            return _result;
        } finally {
            // Closing in finally releases the statement on both the return path and a thrown
            // exception.
            stmt.close();
        }
    }
}
