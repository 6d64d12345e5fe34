/*
 * Creates, opens and migrates the music library SQLite database, and shares one helper among
 * callers through a reference count. Callers pair each acquire with a release. The last release
 * closes the helper and clears it, so the next acquire builds a fresh one. onCreate builds the
 * full current schema in one transaction. onUpgrade brings an older database forward through
 * cumulative version steps. onOpen sets foreign key enforcement each time the database opens.
 */
package prirelor.gmmp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import prirelor.gmmp.util.GMLog;

/**
 * This creates the Database and handles creating, opening, and upgrading
 * the database if necessary.
 */
public class GMMLDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "GMMLDatabaseHelper";

	/**
	 * Raising this makes existing databases go through onUpgrade, so each schema change needs a
	 * new oldVersion guard there as well as the matching statement in onCreate, because fresh
	 * installs run only onCreate.
	 */
	private static final int DATABASE_VERSION = 9;
	private static final String DATABASE_NAME = "gmml.db";

	/**
	 * Both statics are read and changed only inside the static synchronized methods, so they share
	 * the class lock.
	 */
	private static GMMLDatabaseHelper s_Database = null;
	private static int s_DBRefCount = 0;

	/**
	 * The context is used only when no instance exists; later calls return the existing helper
	 * whatever context they pass.
	 */
	public synchronized static GMMLDatabaseHelper acquire(Context context) {
		if (s_Database == null) {
			s_Database = new GMMLDatabaseHelper(context);
		}

		// The caller that built the instance is counted too; for example, two acquires then one
		// release leave the count at 1 and the helper open.
		s_DBRefCount++;

		return s_Database;
	}

	public synchronized static void release() {
		assert (s_Database != null);
		s_DBRefCount--;
		// When the last holder releases, the helper closes and the static is cleared, so a later
		// acquire opens a new one.
		if (s_DBRefCount <= 0) {
			s_Database.close();
			s_Database = null;
		}
	}

	/**
	 * Private so that instances come only from acquire, which keeps the reference count accurate.
	 */
	private GMMLDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// SQLite foreign key enforcement is a per-connection setting, so it is applied on every
		// open rather than once in onCreate.
		if (Build.VERSION.SDK_INT < 8) {
			// Foreign keys are only turned on for API 8 and above.
			db.execSQL("PRAGMA foreign_keys = OFF;");
		} else {
			// With enforcement on, the ON DELETE CASCADE clauses on playlist_table and bookmarks
			// remove those rows when their track is deleted, and inserts that reference a missing
			// parent id fail.
			db.execSQL("PRAGMA foreign_keys = ON;");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		GMLog.i(TAG, "Creating gmml.db version " + DATABASE_VERSION);
		// If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
		// back every table created so far; the error is only logged, not rethrown.
		db.beginTransaction();
		try {
			// Columns and tables.
			db.execSQL("CREATE TABLE artists (artist_id INTEGER PRIMARY KEY AUTOINCREMENT," + "artist TEXT NOT NULL,"
					+ "artist_rating INTEGER);");
			db.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT," + "album TEXT NOT NULL,"
					+ "album_year INTEGER," + "album_rating INTEGER," + "album_art TEXT);");
			db.execSQL("CREATE TABLE genres (genre_id INTEGER PRIMARY KEY AUTOINCREMENT,genre TEXT NOT NULL);");
			// Each track points to exactly one album and one genre; artists are linked only
			// through the artist_tracks, artist_albums and albumartist_albums join tables below.
			db.execSQL("CREATE TABLE tracks (song_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "track_name TEXT,"
					+ "track_no INTEGER,"
					+ "disc_no INTEGER,"
					+ "album_id INTEGER NOT NULL,"
					+ "genre_id INTEGER NOT NULL,"
					+ "track_year INTEGER,"
					+ "track_duration INTEGER,"
					+ "song_rating INTEGER DEFAULT 0,"
					+ "playcount INTEGER DEFAULT 0,"
					+ "track_uri TEXT NOT NULL,"
					+ "track_date_added  INTEGER,"
					+ "track_last_played  INTEGER,"
					+ "FOREIGN KEY(genre_id) REFERENCES genres(genre_id),"
					+ "FOREIGN KEY(album_id) REFERENCES albums(album_id));");

			db.execSQL("CREATE TABLE tags (tag_id INTEGER PRIMARY KEY AUTOINCREMENT," + "tag TEXT NOT NULL);");

			// The join tables have no primary key or unique constraint, so inserting the same pair
			// twice stores two rows.
			db.execSQL("CREATE TABLE song_tags (" + "tag_id INTEGER NOT NULL," + "song_id INTEGER NOT NULL,"
					+ "FOREIGN KEY(tag_id) REFERENCES tags(tag_id),"
					+ "FOREIGN KEY(song_id) REFERENCES tracks(song_id));");

			db.execSQL("CREATE TABLE album_tags (" + "tag_id INTEGER NOT NULL," + "album_id INTEGER NOT NULL,"
					+ "FOREIGN KEY(tag_id) REFERENCES tags(tag_id),"
					+ "FOREIGN KEY(album_id) REFERENCES albums(album_id));");

			db.execSQL("CREATE TABLE artist_tags (" + "tag_id INTEGER NOT NULL," + "artist_id INTEGER NOT NULL,"
					+ "FOREIGN KEY(tag_id) REFERENCES tags(tag_id),"
					+ "FOREIGN KEY(artist_id) REFERENCES artists(artist_id));");

			db.execSQL("CREATE TABLE artist_albums (artist_id INTEGER NOT NULL,"
					+ "album_id INTEGER NOT NULL,"
					+ "FOREIGN KEY(artist_id) REFERENCES artists(artist_id),"
					+ "FOREIGN KEY(album_id) REFERENCES albums(album_id));");

			db.execSQL("CREATE TABLE artist_tracks (artist_id INTEGER NOT NULL,"
					+ "song_id INTEGER NOT NULL,"
					+ "FOREIGN KEY(artist_id) REFERENCES artists(artist_id),"
					+ "FOREIGN KEY(song_id) REFERENCES tracks(song_id));");

			db.execSQL("CREATE TABLE albumartist_albums (artist_id INTEGER NOT NULL,"
					+ "album_id INTEGER NOT NULL,"
					+ "FOREIGN KEY(artist_id) REFERENCES artists(artist_id),"
					+ "FOREIGN KEY(album_id) REFERENCES albums(album_id));");

			// Indexes
			db.execSQL("CREATE INDEX track_genre_idx ON tracks(genre_id);");
			db.execSQL("CREATE INDEX track_album_idx ON tracks(album_id);");

			db.execSQL("CREATE INDEX tracktag_tag_idx ON song_tags(tag_id);");
			db.execSQL("CREATE INDEX tag_track_idx ON song_tags(song_id);");

			db.execSQL("CREATE INDEX albumtag_tag_idx ON album_tags(tag_id);");
			db.execSQL("CREATE INDEX albumtag_album_idx ON album_tags(album_id);");

			db.execSQL("CREATE INDEX artisttag_tag_idx ON artist_tags(tag_id);");
			db.execSQL("CREATE INDEX artisttag_artist_idx ON artist_tags(artist_id);");

			db.execSQL("CREATE INDEX artistalbum_artist_idx ON artist_albums(artist_id);");
			db.execSQL("CREATE INDEX artistalbum_album_idx ON artist_albums(album_id);");

			db.execSQL("CREATE INDEX artisttrack_artist_idx ON artist_tracks(artist_id);");
			db.execSQL("CREATE INDEX artisttrack_track_idx ON artist_tracks(song_id);");

			db.execSQL("CREATE INDEX albumartistalbum_artist_idx ON albumartist_albums(artist_id);");
			db.execSQL("CREATE INDEX albumartistalbum_album_idx ON albumartist_albums(album_id);");

			// These indexes cover lookups by artist name, album name, genre name and track URI.
			db.execSQL("CREATE INDEX artist_artist_idx ON artists(artist);");
			db.execSQL("CREATE INDEX album_album_idx ON albums(album);");
			db.execSQL("CREATE INDEX track_trackuri_idx ON tracks(track_uri);");
			db.execSQL("CREATE INDEX genre_genre_idx ON genres(genre);");

			// Playlist table
			db.execSQL("CREATE TABLE playlist_table (playlist_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "playlist_position INTEGER,"
					+ "playlist_track_id INTEGER,"
					+ "FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id) ON DELETE CASCADE);");

			db.execSQL("CREATE INDEX playlisttrack_track_idx ON playlist_table(playlist_track_id);");

			// Playlists
			db.execSQL("CREATE TABLE playlist_file_table (playlist_file_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "playlist_file_uri TEXT NOT NULL," + "playlist_file_display_name TEXT NOT NULL,"
					+ "UNIQUE(playlist_file_uri) ON CONFLICT IGNORE);");

			// Bookmarks
			db.execSQL("CREATE TABLE bookmarks (bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "song_id INTEGER NOT NULL," + "bookmark_time INTEGER NOT NULL," + "manual INTEGER NOT NULL,"
					+ "FOREIGN KEY(song_id) REFERENCES tracks(song_id) ON DELETE CASCADE);");
			db.execSQL("CREATE INDEX bookmarker_track_idx ON bookmarks(song_id);");

			db.setTransactionSuccessful();
		} catch (Throwable tr) {
			GMLog.e(TAG, tr);
		} finally {
			// This commits only if setTransactionSuccessful was reached; otherwise it rolls back.
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		GMLog.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		db.beginTransaction();
		try {
			// The steps use separate ifs, not else-if, so they run cumulatively. For example, a
			// version 5 database runs the steps for 5, 6, 7 and 8 in order. The order matters
			// because the step for 6 copies the playlist_table that the step for 1 creates.
			if (oldVersion <= 1) {
				db.execSQL("CREATE TABLE playlist_table (playlist_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "playlist_position INTEGER,"
						+ "playlist_track_id INTEGER,"
						+ "FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id));");

				db.execSQL("CREATE INDEX playlisttrack_track_idx ON playlist_table(playlist_track_id);");
			}

			if (oldVersion <= 2) {
				db.execSQL("CREATE INDEX artist_artist_idx ON artists(artist);");
				db.execSQL("CREATE INDEX album_album_idx ON albums(album);");
				db.execSQL("CREATE INDEX track_trackuri_idx ON tracks(track_uri);");
				db.execSQL("CREATE INDEX genre_genre_idx ON genres(genre);");
			}

			if (oldVersion <= 3) {
				db.execSQL("CREATE TABLE albumartist_albums (artist_id INTEGER NOT NULL,"
						+ "album_id INTEGER NOT NULL,"
						+ "FOREIGN KEY(artist_id) REFERENCES artists(artist_id),"
						+ "FOREIGN KEY(album_id) REFERENCES albums(album_id));");

				db.execSQL("CREATE INDEX albumartistalbum_artist_idx ON albumartist_albums(artist_id);");
				db.execSQL("CREATE INDEX albumartistalbum_album_idx ON albumartist_albums(album_id);");
			}

			if (oldVersion <= 4) {
				db.execSQL("CREATE TABLE playlist_file_table (playlist_file_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "playlist_file_uri TEXT NOT NULL," + "playlist_file_display_name TEXT NOT NULL,"
						+ "UNIQUE(playlist_file_uri) ON CONFLICT IGNORE);");
			}

			if (oldVersion <= 5) {
				db.execSQL("ALTER TABLE tracks ADD disc_no INTEGER;");
			}

			// SQLite cannot alter a foreign key in place, so the table is rebuilt. A copy with ON
			// DELETE CASCADE is created, all rows are copied with their ids kept, the old table is
			// dropped, and the copy is renamed.
			if (oldVersion <= 6) {
				// Fix playlist foreign key
				db.execSQL("CREATE TABLE temp_playlist_table (playlist_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "playlist_position INTEGER,"
						+ "playlist_track_id INTEGER,"
						+ "FOREIGN KEY(playlist_track_id) REFERENCES tracks(song_id) ON DELETE CASCADE);");

				db.execSQL("INSERT INTO temp_playlist_table (playlist_id,playlist_position,playlist_track_id)"
						+ " SELECT playlist_id,playlist_position,playlist_track_id FROM playlist_table");
				db.execSQL("DROP TABLE playlist_table");

				db.execSQL("ALTER TABLE temp_playlist_table RENAME TO playlist_table");
				// Dropping the old table also dropped its index, so the index is created again on
				// the renamed table.
				db.execSQL("CREATE INDEX playlisttrack_track_idx ON playlist_table(playlist_track_id);");

				// Add bookmarks table
				db.execSQL("CREATE TABLE bookmarks (bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "song_id INTEGER NOT NULL," + "bookmark_time INTEGER NOT NULL," + "manual INTEGER NOT NULL,"
						+ "FOREIGN KEY(song_id) REFERENCES tracks(song_id) ON DELETE CASCADE);");
				db.execSQL("CREATE INDEX bookmarker_track_idx ON bookmarks(song_id);");
			}

			if (oldVersion <= 7) {
				// Existing rows get null in both new columns.
				db.execSQL("ALTER TABLE tracks ADD track_date_added INTEGER;");
				db.execSQL("ALTER TABLE tracks ADD track_last_played INTEGER;");

				// Set null playcounts to 0
				ContentValues cv = new ContentValues();
				cv.put("playcount", 0);
				// Only rows with a null playcount change, which brings them in line with the
				// DEFAULT 0 that onCreate declares.
				db.update("tracks", cv, "playcount IS NULL", null);
			}

			if (oldVersion <= 8) {
				// Set null song ratings to 0
				ContentValues cv = new ContentValues();
				cv.put("song_rating", 0);
				// Tracks with a null song_rating are set to 0 in the same way, matching the
				// DEFAULT 0 in onCreate.
				db.update("tracks", cv, "song_rating IS NULL", null);
			}

			// This is reached only when every applicable step has succeeded.
			db.setTransactionSuccessful();
		} catch (Throwable tr) {
			GMLog.e(TAG, tr);
		} finally {
			db.endTransaction();
		}
	}
}
