/*
 * Deletes every composer_tracks row for one song id when invoked with a connection, and returns
 * Unit because Function1 needs a result.
 */
package app.library.dao;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ComposerTrackDeleter implements Function1<SQLiteConnection, Unit> {
    public final long $songId;

    public ComposerTrackDeleter(long songId) {
        this.$songId = songId;
    }

    @Override
    public final Unit invoke(SQLiteConnection db) {
        long songId = this.$songId;
        SQLiteStatement stmt = db.prepare("DELETE FROM composer_tracks WHERE song_id = ?");
        try {
            stmt.bindLong(1, songId);
            // A song with no composer_tracks rows makes this step delete nothing.
            stmt.step();
        } finally {
            stmt.close();
        }
        return Unit.INSTANCE;
    }
}
