/*
 * Persists the play queue in the track table, where each row's position column gives its place in
 * the playlist and reads come back sorted by it. open() must run first, since it sets the database
 * every later method uses, and close() releases it. Inserts fetch artist and title from the
 * current music source, then shift later positions up inside a transaction; removal deletes one
 * row and shifts later ones down, keeping positions contiguous.
 */
package prirelor.gmmp.data.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import prirelor.gmmp.core.Track;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.PlaylistDatabaseHelper;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.util.GMLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultPlaylistStorage implements IPlaylistStorage {
	private static final String TAG = "DefaultPlaylistStorage";
	// Table name
	public static final String TRACK_TABLE_NAME = "track";
	public static final String STATE_TABLE_NAME = "state";
	// Columns
	public static final String _ID = "id";
	public static final String COLUMN_NAME_POSITION = "position";
	public static final String COLUMN_NAME_URI = "uri";
	public static final String COLUMN_NAME_ARTIST = "artist";
	public static final String COLUMN_NAME_TRACK = "track";

	// Database variables
	private Context m_Context;
	private SQLiteDatabase m_DB;

	public DefaultPlaylistStorage(Context TheContext) {
		m_Context = TheContext;
	}

	/**
	 * Looked up on each call from the DataManager singleton, so metadata comes from whatever
	 * source is current at insert time.
	 */
	private IMusicSource getMusicSource() {
		return DataManager.getInstance().getMusicSource();
	}

	@Override
	public void open() {
		GMLog.i(TAG, "Opening playlist database");
		PlaylistDatabaseHelper helper = new PlaylistDatabaseHelper(m_Context);
		m_DB = helper.getWritableDatabase();
	}

	@Override
	public void close() {
		GMLog.i(TAG, "Closing playlist database()");
		m_DB.close();
	}

	@Override
	public void clear() {
		m_DB.delete(TRACK_TABLE_NAME, null, null);
	}

	@Override
	public void insert(int Index, Track TheTrack) {
		PlaylistRecord record = getMetadataFromMediaStore(TheTrack);
		if (record != null) {
			try {
				m_DB.beginTransaction();

				// Rows at Index or later move up by one first so the new row can take Index:
				// positions 0,1,2 with Index 1 become 0,2,3 and the new row fills 1.
				shiftDBPositions(true, 1, Index);
				ContentValues args = new ContentValues();
				args.put(COLUMN_NAME_URI, record.TheUri.toString());
				args.put(COLUMN_NAME_POSITION, Index);
				args.put(COLUMN_NAME_ARTIST, record.Artist);
				args.put(COLUMN_NAME_TRACK, record.Title);
				m_DB.insert(TRACK_TABLE_NAME, null, args);

				m_DB.setTransactionSuccessful();
			} catch (Exception e) {
				GMLog.e(TAG, "insert(): store to db error", e);
			} finally {
				// If setTransactionSuccessful has not run, endTransaction rolls back, so a failure
				// undoes the shift as well as the insert.
				m_DB.endTransaction();
			}
		} else {
			GMLog.e(TAG,
				"Playlist insert failed: " + TheTrack.Uri.toString() + " not found");
		}
	}

	@Override
	public void insert(int Index, ArrayList<Track> TrackList) {
		ArrayList<PlaylistRecord> record_list = new ArrayList<PlaylistRecord>();
		// Create an array of the records to insert
		for (Track track : TrackList) {
			PlaylistRecord record = getMetadataFromMediaStore(track);
			if (record != null) {
				record_list.add(record);
			} else {
				GMLog.e(TAG,
					"Playlist insert failed: " + track.Uri.toString() +
						" not found");
			}
		}
		// Only continue if we have something to add.
		if (record_list.size() != 0) {
			try {
				m_DB.beginTransaction();

				int record_index = Index;
				// Positions at or after Index move up by the number of found records, not the
				// input list size, so skipped tracks leave no gap: inserting two records at Index
				// 1 into 0,1,2 gives 0,3,4, then the loop writes 1 and 2.
				shiftDBPositions(true, record_list.size(), Index);

				for (PlaylistRecord record : record_list) {
					ContentValues args = new ContentValues();
					args.put(COLUMN_NAME_URI, record.TheUri.toString());
					args.put(COLUMN_NAME_POSITION, record_index);
					args.put(COLUMN_NAME_ARTIST, record.Artist);
					args.put(COLUMN_NAME_TRACK, record.Title);
					m_DB.insert(TRACK_TABLE_NAME, null, args);
					++record_index;
				}

				m_DB.setTransactionSuccessful();
			} catch (Exception e) {
				GMLog.e(TAG, "insert(): store to db error", e);
			} finally {
				m_DB.endTransaction();
			}
		}
	}

	@Override
	public ArrayList<Track> retrievePlaylist() {
		GMLog.i(TAG, "Retrieving playlist from database()");

		ArrayList<Track> playlist = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = m_DB.query(
				TRACK_TABLE_NAME,   // The table to query
				new String[]{COLUMN_NAME_URI},  // The columns to return
				COLUMN_NAME_POSITION + "!=-1",  // The where clause
				null,               // The values for the where clause
				null,               // don't group the rows
				null,               // don't filter by row groups
				COLUMN_NAME_POSITION);          // The sort order

			// An empty table leaves the list empty; any query or parse exception is logged and the
			// tracks collected so far are returned.
			if (cursor.moveToFirst()) {
				int uri_index = cursor.getColumnIndexOrThrow(COLUMN_NAME_URI);
				do {
					Uri new_uri = Uri.parse(cursor.getString(uri_index));
					// The track id is taken from the URI's last path segment, so a stored URI that
					// does not end in a number throws here and stops the loop.
					long id = Long.parseLong(new_uri.getLastPathSegment());
					playlist.add(new Track(id, new_uri));
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			GMLog.e(TAG, "playlist retrieval failed", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return playlist;
	}

	@Override
	public ArrayList<HashMap<String, String>> getFullPlaylistInfo() {
		ArrayList<HashMap<String, String>> data = new ArrayList<>();
		// Returns one map per entry in the same position order as retrievePlaylist, with keys
		// artist and track_name.
		Cursor cursor = m_DB.query(
			TRACK_TABLE_NAME,               // The table to query
			new String[]{
				COLUMN_NAME_ARTIST, COLUMN_NAME_TRACK}, // The columns to return
			COLUMN_NAME_POSITION + "!=-1", // The where clause
			null,              // The values for the where clause
			null,              // don't group the rows
			null,              // don't filter by row groups
			COLUMN_NAME_POSITION);   // The sort order

		if (cursor.moveToFirst()) {
			int artist_index = cursor.getColumnIndex(COLUMN_NAME_ARTIST);
			int track_index = cursor.getColumnIndex(COLUMN_NAME_TRACK);

			do {
				HashMap<String, String> map = new HashMap<>();
				map.put("artist", cursor.getString(artist_index));
				map.put("track_name", cursor.getString(track_index));
				data.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return data;
	}

	private void shiftDBPositions(boolean ShiftUp, int Amount,
								  int StartIndex) {
		String direction = " - ";
		if (ShiftUp) {
			direction = " + ";
		}
		// Moves every row whose position is at least StartIndex by Amount, up when ShiftUp is true
		// and down otherwise; both integers are joined straight into the SQL text.
		m_DB.execSQL("Update " + TRACK_TABLE_NAME + " set " + COLUMN_NAME_POSITION +
			"=" + COLUMN_NAME_POSITION + direction + Amount +
			" where " + COLUMN_NAME_POSITION + ">=" + StartIndex);
	}

	@Override
	public void removeIndex(int TheIndex) {
		GMLog.v(TAG, "removeIndex()");
		m_DB.beginTransaction();
		try {
			// The matching row is deleted before the shift, so only later rows move down: removing
			// 1 from 0,1,2,3 leaves 0,2,3, which becomes 0,1,2.
			m_DB.delete(TRACK_TABLE_NAME, COLUMN_NAME_POSITION + "=" + TheIndex, null);
			shiftDBPositions(false, 1, TheIndex);

			m_DB.setTransactionSuccessful();
		} catch (Exception e) {
			GMLog.e(TAG, "store to db error", e);
		} finally {
			m_DB.endTransaction();
		}
	}

	private PlaylistRecord getMetadataFromMediaStore(Track TheTrack) {
		PlaylistRecord result = null;

		IMusicSource music_source = getMusicSource();
		Cursor cursor = music_source.getSongMetadata(m_Context, TheTrack,
			new String[] { "artist", "track_name" } );
		// A null cursor yields null, which callers treat as a track not found; otherwise the
		// generic field names are mapped through translateField to the source's column names
		// before reading.
		if (cursor != null) {
			String artist = cursor.getString(
				cursor.getColumnIndex(music_source.translateField("artist")));
			String title = cursor.getString(
				cursor.getColumnIndex(music_source.translateField("track_name")));
			cursor.close();
			result = new PlaylistRecord(TheTrack.Uri, artist, title);
		}

		return result;
	}

}
