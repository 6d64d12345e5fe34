/*
 * Upgrades the database schema step by step from a given starting version. Each block guarded by
 * version <= N applies one version's changes, so a start of v runs every block from v through 8 in
 * order. The blocks create playlist, album-artist, playlist-file and bookmark tables with indexes,
 * add track columns and set NULL counters to 0.
 */
package app.database.schema;

import app.functions.Callback;

import androidx.sqlite.db.SupportSQLiteDatabase;

import helpers.DefaultErrorHandler;

import android.content.ContentValues;

import kotlin.Unit;
public final class MigrationStep implements Callback {
    /**
     * The schema version before upgrading; MigrationV0To9 passes its startVersion.
     */
    public final int version;

    public MigrationStep(int version) {
        this.version = version;
    }

    @Override
    public final Object invoke(Object arg) {
        SupportSQLiteDatabase database = (SupportSQLiteDatabase) arg;
        // The blocks are separate ifs, not else-ifs: a start at 5 skips the first four and runs
        // those for 5, 6, 7 and 8, in that order.
        int version = this.version;
        if (version <= 1) {
            database.execSQL("CREATE TABLE playlist_table (playlist_id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_position INTEGER,playlist_track_id INTEGER,FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id));");
            database.execSQL("CREATE INDEX playlisttrack_track_idx ON playlist_table(playlist_track_id);");
        }

        if (version <= 2) {
            DefaultErrorHandler.executeAll(database, "CREATE INDEX artist_artist_idx ON artists(artist);", "CREATE INDEX album_album_idx ON albums(album);", "CREATE INDEX track_trackuri_idx ON tracks(track_uri);", "CREATE INDEX genre_genre_idx ON genres(genre);");
        }

        if (version <= 3) {
            database.execSQL("CREATE TABLE albumartist_albums (artist_id INTEGER NOT NULL,album_id INTEGER NOT NULL,FOREIGN KEY(artist_id) REFERENCES artists(artist_id),FOREIGN KEY(album_id) REFERENCES albums(album_id));");
            database.execSQL("CREATE INDEX albumartistalbum_artist_idx ON albumartist_albums(artist_id);");
            database.execSQL("CREATE INDEX albumartistalbum_album_idx ON albumartist_albums(album_id);");
        }

        if (version <= 4) {
            // ON CONFLICT IGNORE on the unique URI makes a duplicate insert skip the row instead
            // of failing.
            database.execSQL("CREATE TABLE playlist_file_table (playlist_file_id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_file_uri TEXT NOT NULL,playlist_file_display_name TEXT NOT NULL,UNIQUE(playlist_file_uri) ON CONFLICT IGNORE);");
        }

        if (version <= 5) {
            database.execSQL("ALTER TABLE tracks ADD disc_no INTEGER;");
        }

        // SQLite's ALTER TABLE cannot add a foreign-key action. The table is rebuilt with ON
        // DELETE CASCADE, its rows are copied by column name, the old table is dropped and the
        // copy renamed.
        if (version <= 6) {
            DefaultErrorHandler.executeAll(database, "CREATE TABLE temp_playlist_table (playlist_id INTEGER PRIMARY KEY AUTOINCREMENT,playlist_position INTEGER,playlist_track_id INTEGER,FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id) ON DELETE CASCADE);", "INSERT INTO temp_playlist_table (playlist_id,playlist_position,playlist_track_id) SELECT playlist_id,playlist_position,playlist_track_id FROM playlist_table", "DROP TABLE playlist_table", "ALTER TABLE temp_playlist_table RENAME TO playlist_table");
            // Dropping playlist_table also dropped its index, so the index is created again on the
            // renamed table.
            database.execSQL("CREATE INDEX playlisttrack_track_idx ON playlist_table(playlist_track_id);");
            database.execSQL("CREATE TABLE bookmarks (bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT,song_id INTEGER NOT NULL,bookmark_time INTEGER NOT NULL,manual INTEGER NOT NULL,FOREIGN KEY(song_id) REFERENCES tracks(song_id) ON DELETE CASCADE);");
            database.execSQL("CREATE INDEX bookmarker_track_idx ON bookmarks(song_id);");
        }

        if (version <= 7) {
            database.execSQL("ALTER TABLE tracks ADD track_date_added INTEGER;");
            database.execSQL("ALTER TABLE tracks ADD track_last_played INTEGER;");
            ContentValues playcountValues = new ContentValues();
            playcountValues.put("playcount", (Integer) 0);
            // Only rows whose playcount IS NULL become 0, and existing counts stay. Conflict
            // algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE.
            database.update("tracks", 5, playcountValues, "playcount IS NULL", (Object[]) null);
        }

        if (version <= 8) {
            ContentValues ratingValues = new ContentValues();
            ratingValues.put("song_rating", (Integer) 0);
            // The same NULL-to-0 fill for song_rating, leaving rated rows untouched.
            database.update("tracks", 5, ratingValues, "song_rating IS NULL", (Object[]) null);
        }

        return Unit.INSTANCE;
    }
}
