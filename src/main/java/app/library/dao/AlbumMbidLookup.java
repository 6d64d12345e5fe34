/*
 * Runs one of two statements on the connection it receives and hands the result back to the
 * transaction helper. The result is either a single album_mbids row rebuilt as an IdLabelRecord,
 * or Unit after a genre_tracks delete. Each prepared statement is closed in a finally block, even
 * when binding or stepping throws, and any throwable is passed up unchanged.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import app.functions.Callback;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import app.records.IdLabelRecord;

/**
 * Runs against a SQLiteConnection handed in by the transaction helper. mode picks which statement is
 * executed.
 */
public final class AlbumMbidLookup implements Callback {
    // 0 looks up the MBID record of the album with this id; any other value deletes the genre links of the song with this id.
    public final int mode;
    public final long $albumId;

    public AlbumMbidLookup(long albumId, int mode) {
        this.mode = mode;
        this.$albumId = albumId;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            SQLiteConnection connection = (SQLiteConnection) o;
            // The delete branch returns Unit, not a count, and the same id field is used here as a
            // song id.
            if (this.mode != 0) {
                SQLiteStatement prepare = connection.prepare("DELETE FROM genre_tracks WHERE song_id = ?");
                try {
                    prepare.bindLong(1, this.$albumId);
                    prepare.step();
                } finally {
                    prepare.close();
                }
                return Unit.INSTANCE;
            }
            IdLabelRecord idLabelRecord;
            SQLiteStatement prepare = connection.prepare("SELECT * FROM album_mbids WHERE album_id = ?");
            try {
                prepare.bindLong(1, this.$albumId);
                String albumIdColumn = "album_id";
                // Column indexes are resolved by name before stepping, so a missing column throws
                // even when no row matches.
                int columnIndexOrThrow = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, albumIdColumn);
                String mbidColumn = "mbid";
                int columnIndexOrThrow2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, mbidColumn);
                String idColumn = "id";
                int columnIndexOrThrow3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepare, idColumn);
                // Only the first matching row is read, and with no match the result is null. The
                // id column goes into position after the record is constructed.
                if (prepare.step()) {
                    long albumId = prepare.getLong(columnIndexOrThrow);
                    String text = prepare.getText(columnIndexOrThrow2);
                    idLabelRecord = new IdLabelRecord(albumId, text);
                    idLabelRecord.position = prepare.getLong(columnIndexOrThrow3);
                } else {
                    idLabelRecord = null;
                }
                return idLabelRecord;
            } finally {
                prepare.close();
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Rethrows the throwable as it is, checked ones included, without wrapping it. The unchecked
     * cast lets invoke avoid declaring a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
