/*
 * Finds the artist_albums row for one artist and album pair when invoked with a connection, and
 * returns it as a Range or null. The fields are set once in the constructor and only read by
 * invoke, so an instance can be handed to DBUtil.performBlocking, as
 * AlbumLinkDaoImpl.insertArtistAlbum does. The Range uses the layout that ArtistAlbumInsertAdapter
 * binds: start is artist_id, end is album_id and offset is id.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;
import span.Range;

public final class ArtistAlbumFinder implements Function1<SQLiteConnection, Range> {
    public final long $albumId;
    public final long $artistId;

    public ArtistAlbumFinder(long artistId, long albumId) {
        this.$artistId = artistId;
        this.$albumId = albumId;
    }

    @Override
    public final Range invoke(SQLiteConnection db) {
        long artistId = this.$artistId;
        long albumId = this.$albumId;
        SQLiteStatement stmt = db.prepare("SELECT * FROM artist_albums WHERE artist_id=? AND album_id=?");
        try {
            stmt.bindLong(1, artistId);
            stmt.bindLong(2, albumId);
            // getColumnIndexOrThrow fails before stepping if SELECT * lacks one of the three
            // columns read below.
            int _cursorIndexOfArtistId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "artist_id");
            int _cursorIndexOfAlbumId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "album_id");
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id");
            Range _result = null;
            // A false step means no row matched, and the null result is returned.
            if (stmt.step()) {
                long _tmpArtistId = stmt.getLong(_cursorIndexOfArtistId);
                long _tmpAlbumId = stmt.getLong(_cursorIndexOfAlbumId);
                Range range = new Range(_tmpArtistId, _tmpAlbumId);
                // offset is set after construction because the constructor takes only the two ids.
                range.offset = stmt.getLong(_cursorIndexOfId);
                _result = range;
            }
            return _result;
        } finally {
            // finally closes the statement even when a bind, lookup or step throws.
            stmt.close();
        }
    }
}
