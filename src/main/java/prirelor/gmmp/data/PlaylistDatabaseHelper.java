/*
 * Defines the SQLite schema for the playlist database: one track table keyed by an autoincrement
 * id, holding each entry's playlist position, content URI and cached artist and title text. Any
 * version change discards all stored data and rebuilds the table rather than migrating it.
 */
package prirelor.gmmp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import prirelor.gmmp.util.GMLog;

public class PlaylistDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "PlaylistDatabaseHelper";

	private static final String DATABASE_NAME = "playlist.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes the
	 * stored playlist.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Create a helper object to create, open, and/or manage a database.
	 * @param TheContext The Context within which to work.
	 */
	public PlaylistDatabaseHelper(Context TheContext) {
		super(TheContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase theDB) {
		theDB.execSQL(
			"CREATE TABLE track" +
			" (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"position INTEGER," +
				"uri TEXT," +
				"artist TEXT," +
				"track TEXT" +
			");");
	}

	@Override
	public void onUpgrade(
		SQLiteDatabase theDB, int OldVersion, int NewVersion) {
		GMLog.w(TAG,
			"Upgrading database from version " + OldVersion + " to " +
				NewVersion + ", which will destroy all old data");

		theDB.execSQL("DROP TABLE IF EXISTS track");
		theDB.execSQL("DROP TABLE IF EXISTS state");
		onCreate(theDB);
	}
}
