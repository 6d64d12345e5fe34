/*
 * Saves and restores playback positions per track in the "bookmarks" SQLite table, one row per
 * song_id, and uses shared preferences to decide which tracks qualify. onTrackChanged,
 * getBookmarkedPosition and onTrackComplete first resolve the track's id through getTrackId and
 * write it back onto the track, so the queries that follow use it. start must run before any
 * database method, because m_DBHelper is only set there and shutdown clears it again. A position
 * is saved on track change when canBookmark allows it, read back later, and deleted when the track
 * completes or no longer qualifies.
 */
package prirelor.gmmp.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.GMMLDatabaseHelper;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.File;

public class Bookmarker {
    private static final String TAG = "Bookmarker";

    public static final String DB_TABLE = "bookmarks";
    public static final String BOOKMARK_ID = "bookmark_id";
    public static final String BOOKMARK_TIME = "bookmark_time";
    /**
     * Written only when a new row is inserted. canBookmark falls back to rows where this is 1, so
     * a manually bookmarked track stays bookmarkable when no preference rule matches.
     */
    public static final String MANUAL = "manual";

    /**
     * Pipe-separated folder paths. A track qualifies when its path string begins with the absolute
     * path of any of these folders.
     */
    public static final String PREF_BOOKMARK_FOLDERS = "bookmarks_folders";
    private static final String PREF_BOOKMARK_M4B = "bookmarks_m4b";

    private static final String PREF_AUTO_TRACK = "bookmarks_auto_long_tracks";
    /**
     * Held in minutes. canBookmark multiplies it by 60 before comparing, so the default of 20
     * becomes 1200.
     */
    public static final String PREF_AUTO_TRACK_LENGTH = "bookmarks_auto_long_tracks_length";

    GMMLDatabaseHelper m_DBHelper;

    /**
     * Acquires the shared database helper. Until this runs, m_DBHelper is null and every database
     * call fails.
     */
    public void start(Context TheContext) {
        m_DBHelper = GMMLDatabaseHelper.acquire(TheContext);
    }

    /**
     * Releases the helper acquired in start and drops this reference to it.
     */
    public void shutdown() {
        GMMLDatabaseHelper.release();
        m_DBHelper = null;
    }

    public void onTrackComplete(Context context, ITrack theTrack) {
        if (theTrack != null && theTrack.getUri() != null) {
            theTrack.setId(getTrackId(theTrack));

            // Completion deletes the row whether or not the track qualifies, so a later
            // getBookmarkedPosition finds nothing and returns -1.
            resetBookmark(theTrack);
        }
    }

    /**
     * Returns true only when the track qualifies and saveBookmark reports success.
     */
    public boolean onTrackChanged(Context context, ITrack theTrack, int position) {
        boolean ret_val = false;

        if (theTrack != null && theTrack.getUri() != null) {
            theTrack.setId(getTrackId(theTrack));

            // save for bookmarkable types
            if (canBookmark(context, theTrack)) {
                ret_val = saveBookmark(theTrack, position, false);
            }
        }

        return ret_val;
    }

    /**
     * Returns the stored position, or -1 when the track is null or has no URI, does not qualify,
     * has no row, or the query throws.
     */
    public int getBookmarkedPosition(Context context, ITrack theTrack) {
        int track_position = -1;

        if (theTrack != null && theTrack.getUri() != null) {
            theTrack.setId(getTrackId(theTrack));

            // load for bookmarkable types
            if (canBookmark(context, theTrack)) {
                Cursor cursor = null;

                try {
                    SQLiteDatabase db = m_DBHelper.getWritableDatabase();
                    String[] columns = new String[]{BOOKMARK_TIME};
                    String[] selection_args = new String[]{String.valueOf(theTrack.getId())};

                    cursor = db.query(DB_TABLE, columns, "song_id=?", selection_args, null, null, null);

                    // need to read data out of the query here
                    if (cursor.moveToFirst()) {
                        // Only the first row is read. saveBookmark updates an existing row rather
                        // than adding another, which keeps one row per song.
                        track_position = cursor.getInt(cursor.getColumnIndex(BOOKMARK_TIME));
                    }
                } catch (Exception re) {
                    GMLog.e(TAG, re);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            } else
                // ensure state removed
                resetBookmark(theTrack);
        }

        return track_position;
    }

    /**
     * Works as an upsert. It looks up the bookmark_id for the song, updates that row if one
     * exists, and otherwise inserts a new row. The manual flag is written only on insert, so an
     * existing row keeps its original flag. Returns true when the update changed at least one row
     * or the insert did not return -1.
     */
    public boolean saveBookmark(ITrack theTrack, int position, boolean manual) {
        Cursor cursor = null;
        boolean success = false;

        try {
            SQLiteDatabase db = m_DBHelper.getWritableDatabase();
            String[] columns = new String[]{BOOKMARK_ID};
            String[] selection_args = new String[]{String.valueOf(theTrack.getId())};

            cursor = db.query(DB_TABLE, columns, "song_id=?", selection_args, null, null, null);

            ContentValues values = new ContentValues();
            values.put(BOOKMARK_TIME, position);
            values.put("song_id", theTrack.getId());

            // need to read data out of the query here
            if (cursor.moveToFirst()) {
                long bookmark_id = cursor.getLong(cursor.getColumnIndex(BOOKMARK_ID));
                // close before we update
                cursor.close();
                // Nulling the reference stops the finally block from closing the cursor a second
                // time.
                cursor = null;

                success = db.update(DB_TABLE, values, BOOKMARK_ID + "=?", new String[]{String.valueOf(bookmark_id)}) > 0;
            } else {
                // The flag is set only on new rows and is left out of updates.
                values.put(MANUAL, manual);

                cursor.close();
                cursor = null;

                success = db.insert(DB_TABLE, null, values) != -1;
            }
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return success;
    }

    /**
     * Deletes every row for the track's current id. A failure is only logged, so callers carry on
     * as if the delete succeeded.
     */
    public void resetBookmark(ITrack theTrack) {
        try {
            SQLiteDatabase db = m_DBHelper.getWritableDatabase();

            String selection = "song_id=?";
            String[] selection_args = new String[]{String.valueOf(theTrack.getId())};

            db.delete(DB_TABLE, selection, selection_args);
        } catch (Exception ex) {
            // delete failed, carry on
            GMLog.e(TAG, ex);
        }
    }

    public boolean isBookmarked(ITrack theTrack) {
        return isBookmarkedHelper(theTrack, "SELECT 1 FROM " + DB_TABLE + " WHERE song_id=?");
    }

    private boolean isManualBookmarked(ITrack theTrack) {
        return isBookmarkedHelper(theTrack, "SELECT 1 FROM " + DB_TABLE + " WHERE song_id=? AND " + MANUAL + "=1");
    }

    /**
     * Runs the given query with the track id as its single argument and reports whether any row
     * came back. It returns false for a null track or on any error. The local variable is named
     * manual but holds the result for both callers.
     */
    private boolean isBookmarkedHelper(ITrack theTrack, String query) {
        boolean manual = false;

        if (theTrack == null)
            return false;

        try {
            SQLiteDatabase db = m_DBHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(theTrack.getId())});
            manual = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception ex) {
            GMLog.e(TAG, ex);
            manual = false;
        }

        return manual;
    }

    /****************************************************************************
     * Private methods
     ****************************************************************************/

    private boolean canBookmark(Context context, ITrack theTrack) {
        // Checks the rules in order and stops at the first match: the m4b extension (on by
        // default), the bookmark folder prefixes, track length (off by default), and finally an
        // existing manual row.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // check m4b
        boolean bookmarks_m4b = preferences.getBoolean(PREF_BOOKMARK_M4B, true);
        // The file name is taken from the track's toString.
        if (bookmarks_m4b)
            if (StringUtil.hasExtension(theTrack.toString(), new String[]{"m4b"}))
                return true;

        // check dirs
        String bookmark_string = preferences.getString(PREF_BOOKMARK_FOLDERS, "");
        if (!"".equals(bookmark_string)) {
            String track_filename = theTrack.toString();
            // The bracket makes the pipe a literal separator rather than regex alternation.
            String[] bookmark_folders = bookmark_string.split("[|]");

            for (int i = 0; i < bookmark_folders.length; i++) {
                File folder = new File(bookmark_folders[i]);

                if (track_filename.startsWith(folder.getAbsolutePath()))
                    return true;
            }
        }

        // check length
        boolean bookmark_auto_tracks = preferences.getBoolean(PREF_AUTO_TRACK, false);
        if (bookmark_auto_tracks) {
            // For example, a setting of 20 gives 1200; a track whose duration is 1500 qualifies
            // and one at 900 does not.
            int track_length = preferences.getInt(PREF_AUTO_TRACK_LENGTH, 20) * 60;

            // check duration (if populated)
            if (theTrack.getDuration() != 0) {
                if (theTrack.getDuration() >= track_length)
                    return true;
            }
            // otherwise, read from a tag
            else {
                Tag track_tag = new Tag(theTrack.toString());

                if (track_tag.getLength() >= track_length)
                    return true;
            }
        }

        // When no preference rule matches, a manually created bookmark still lets the track be
        // saved and restored.
        return isManualBookmarked(theTrack);
    }

    /**
     * An id of -1 means unknown. In that case the id is looked up in the current music source by
     * the track's path string.
     */
    private long getTrackId(ITrack theTrack) {
        long track_id;

        if (theTrack.getId() != -1L)
            track_id = theTrack.getId();
        else {
            IMusicSource source = DataManager.getInstance().getMusicSource();
            track_id = source.getSongId(theTrack.toString());
        }

        return track_id;
    }
}
