/*
 * Keeps the current playlist in the library database as rows of (position, song id) in
 * playlist_table, resolving each added track to a tracks.song_id by its URI or, for cue sheet
 * tracks, by cue file and track number. Writes are wrapped in Runnables and handed to
 * m_PlaylistDBTaskProcessor, while getFullPlaylistInfo and getTotalTime query directly on the
 * calling thread. open() must come before any other call, since every query goes through
 * m_DBHelper, and close() shuts the processor down and drops both it and the helper. Inserts and
 * removals shift the positions of later rows in the same transaction as the row change.
 */
package prirelor.gmmp.data.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.ITrack;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.core.Track;
import prirelor.gmmp.data.GMMLDatabaseHelper;
import prirelor.gmmp.data.cue.CUEFile;
import prirelor.gmmp.data.cue.CUETrack;
import prirelor.gmmp.data.cue.EmbeddedCUEFile;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class GMMLPlaylistStorage implements IPlaylistStorage
{
    private final static String TAG = "GMMLPlaylistStorage";

    /**
     * playlist_track_id holds a tracks.song_id. The raw SQL in getFullPlaylistInfo and
     * getTotalTime spells these table and column names out literally, so changing a value here
     * does not reach those queries.
     */
    public static final String PLAYLIST_TRACK_ID = "playlist_track_id";
    public static final String PLAYLIST_ID = "playlist_id";
    public static final String PLAYLIST_TRACK_POSITION = "playlist_position";
    public static final String PLAYLIST_TABLE_NAME = "playlist_table";

    /**
     * Null until open() and again after close(); getDB() and getReadDB() dereference it, so any
     * database access outside that window throws NullPointerException.
     */
    GMMLDatabaseHelper m_DBHelper;
    private Context m_Context;
    /**
     * Write tasks from clear, both insert overloads and removeIndex are queued here; close() shuts
     * it down and nulls it, so those methods must not be called after close().
     */
    TaskProcessor m_PlaylistDBTaskProcessor = new TaskProcessor();

    /**
     * Releases the helper only while m_DBHelper is still set; close() nulls it after its own
     * release, so a closed instance does not release a second time here. Any Throwable is
     * swallowed, and one thrown by super.finalize() skips the release.
     */
    @Override
    protected void finalize() {
        try
        {
            super.finalize();

            m_Context = null;
            if (m_DBHelper != null)
                GMMLDatabaseHelper.release();
            m_DBHelper = null;
        }
        catch (Throwable t)
        {
        }
    }

    public GMMLPlaylistStorage(Context TheContext)
    {
        m_Context = TheContext;
    }

    @Override
    public void open() {

        GMLog.d(TAG, "Opening playlist database");

        // Paired with the static release() in close() or finalize().
        m_DBHelper = GMMLDatabaseHelper.acquire(m_Context);
    }

    @Override
    public void close() {

        m_PlaylistDBTaskProcessor.shutdown();
        m_PlaylistDBTaskProcessor = null;

        GMLog.d(TAG, "Closing playlist database()");

        GMMLDatabaseHelper.release();
        m_DBHelper = null;
    }

    @Override
    public void clear()
    {
        // Called on the processor before the table-wide delete is queued, so the delete is added
        // after the clear rather than being removed by it.
        m_PlaylistDBTaskProcessor.clear();
        Runnable task=new Runnable(){
            public void run()
            {
                SQLiteDatabase db = getDB();

                db.delete(PLAYLIST_TABLE_NAME, null, null);
            }
        };
        m_PlaylistDBTaskProcessor.addTask(task);
    }

    @Override
    public void insert(final int Index, final ITrack TheTrack)
    {
        // Resolves the track's song_id before touching the playlist table; a failed lookup is
        // tried twice more after 500 ms pauses, three attempts in all, and an unresolved track
        // leaves the table unchanged.
        Runnable task=new Runnable(){
            public void run()
            {
                long id = populateTrackInfo(TheTrack);
                int trycount = 0;

                // trycount++ < 2 is true for trycount 0 and 1 and false at 2, which gives exactly
                // two retries.
                while((id == -1) && (trycount++ < 2))
                {
                    try
                    {
                        // An interrupt only cuts the pause short; the next lookup still runs.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ex)
                    {
                    }

                    id = populateTrackInfo(TheTrack);
                }

                if (id != -1)
                {
                    SQLiteDatabase db = getDB();

                    try
                    {
                        // Shift and insert share one transaction, so either both land or, on an
                        // exception, neither is committed and the error is only logged.
                        db.beginTransaction();

                        // Example: positions 0, 1, 2 with Index 1 become 0, 2, 3, leaving 1 free
                        // for the new row.
                        shiftDBPositions(true, 1, Index);

                        ContentValues values = new ContentValues();
                        values.put(PLAYLIST_TRACK_POSITION, Index);
                        values.put(PLAYLIST_TRACK_ID, id);
                        db.insert(PLAYLIST_TABLE_NAME, null, values);

                        db.setTransactionSuccessful();
                    }
                    catch (Exception ex)
                    {
                        GMLog.e(TAG, "insert(): store to db error", ex);
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
                else
                {
                    GMLog.e(TAG, "Unable to add " + TheTrack.toString() + " to playlist.");
                }
            }};

        m_PlaylistDBTaskProcessor.addTask(task);
    }

    @Override
    public void insert(final int Index, final ArrayList<ITrack> TrackList)
    {
        // Each track is resolved on its own with the same three-attempt lookup as the single
        // insert; unresolved tracks are logged and dropped, so the stored run can be shorter than
        // TrackList.
        Runnable task=new Runnable(){
            public void run()
            {
                int tracklist_size = TrackList.size();
                if (tracklist_size != 0)
                {
                    ArrayList<Long> id_list = new ArrayList<Long>();

                    for (ITrack the_track : TrackList)
                    {
                        int trycount = 0;
                        long id = populateTrackInfo(the_track);

                        while ((id == -1) && (trycount++ < 2))
                        {
                            try
                            {
                                Thread.sleep(500);
                            } catch (InterruptedException ex)
                            {
                            }
                            id = populateTrackInfo(the_track);
                        }

                        if (id != -1)
                        {
                            id_list.add(id);
                        }
                        else
                        {
                            GMLog.e(TAG, "Unable to add " + the_track.toString() + " to playlist.");
                        }
                    }


                    // If no track resolves, nothing is shifted or written.
                    if (id_list.size() > 0)
                    {
                    // need to make room for the new tracks in the playlist
                        SQLiteDatabase db = getDB();

                        try
                        {
                            // One transaction covers the shift and every row insert, so a failure
                            // part way commits none of them.
                            db.beginTransaction();

                            int IDIndex = Index;
                            // The shift uses the number of resolved ids. Resolved ids are then written to
                            // Index, Index+1 and onward, in list order.
                            shiftDBPositions(true, id_list.size(), Index);

                            // Example: three tracks with the second unresolved and Index 4: rows
                            // at 4 and above move up by 2, and the first and third tracks are
                            // written at positions 4 and 5.
                            for (Long id : id_list)
                            {
                                ContentValues values = new ContentValues();
                                values.put(PLAYLIST_TRACK_POSITION, IDIndex);
                                values.put(PLAYLIST_TRACK_ID, id);
                                id = null;
                                db.insert(PLAYLIST_TABLE_NAME, null, values);
                                values = null;

                                IDIndex++;
                            }

                            db.setTransactionSuccessful();
                        }
                        catch (Exception ex)
                        {
                            GMLog.e(TAG, "insert(): store to db error", ex);
                        }
                        finally
                        {
                            db.endTransaction();
                        }

                        id_list = null;
                    }
                }
            }};

        m_PlaylistDBTaskProcessor.addTask(task);
    }

    @Override
    public ArrayList<ITrack> getFullPlaylistInfo()
    {
        // Tracks are added as the cursor advances, so an exception part way returns those built
        // before it rather than an empty list.
        ArrayList<ITrack> data = new ArrayList<ITrack>();
        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadDB();

            // Inner joins drop playlist rows whose song has no tracks row or artist link, and a
            // song linked to several artists yields one row per link; rows at position -1 are
            // skipped and the rest come back in position order.
            cursor = db.rawQuery("SELECT " +
                        "artists.artist AS artist, " +
                        "tracks.track_name AS track_name, " +
                        "tracks.track_duration AS track_duration, " +
                        "tracks.track_uri AS track_uri, " +
                        "tracks.song_id AS song_id, " +
                        "tracks.track_no AS track_no FROM playlist_table " +
                        "INNER JOIN tracks ON tracks.song_id = playlist_track_id " +
                        "INNER JOIN artist_tracks ON artist_tracks.song_id = playlist_track_id " +
                        "INNER JOIN artists ON artist_tracks.artist_id = artists.artist_id " +
                        "WHERE playlist_position!=-1 " +
                        "ORDER BY playlist_position ASC", null);

            // Cue sheets are cached by URI for this call only, so several playlist rows from one
            // .cue file parse it once.
            Hashtable<String, CUEFile> cue_files = new Hashtable<String, CUEFile>();
            CUEFile cue_file;
            if (cursor.moveToFirst())
            {
                long id;
                int artist_index = cursor.getColumnIndex("artist");
                int track_index = cursor.getColumnIndex("track_name");
                int duration_index = cursor.getColumnIndex("track_duration");
                int id_index = cursor.getColumnIndex("song_id");
                int uri_index = cursor.getColumnIndex("track_uri");
                int trackno_index = cursor.getColumnIndex("track_no");

                CUETrack new_track;
                Track new_track2;
                String uri;
                do
                {
                    uri = cursor.getString(uri_index);
                    id = cursor.getLong(id_index);

                    // Three row kinds: a .cue URI is a track inside a cue sheet file, a URI
                    // prefixed with /CUE| is a track of a cue sheet embedded in an audio file's
                    // tags, and anything else is a plain file built straight from the row.
                    if (StringUtil.hasExtension(uri, new String[]{"cue"}))
                    {
                        cue_file = cue_files.get(uri);
                        if (cue_file == null)
                        {
                            cue_file = new CUEFile(m_Context, new File(uri));
                            cue_files.put(uri, cue_file);
                        }

                        // track_no selects the track in the sheet; when getTrackAt returns null
                        // the row is skipped, so the list can be shorter than the table. The row's
                        // artist, title and duration are not used for cue tracks.
                        new_track = cue_file.getTrackAt(cursor.getInt(trackno_index));
                        if (new_track != null)
                        {
                            new_track.setId(id);
                            data.add(new_track);
                        }
                    }
                    else
                        // TODO: Fix me. This isn't pretty, and would best be served by some other solution
                        // to the problem of cue sheets with embedded "filenames"
                        if (uri.startsWith("/CUE|"))
                        {
                            // Example: /CUE|/music/a.flac becomes /music/a.flac, whose tags are
                            // read; unlike .cue files these sheets are not cached, so each row
                            // builds its own.
                            uri = uri.substring("/CUE|".length());
                            Tag real_tag = new Tag(uri);
                            cue_file = new EmbeddedCUEFile(m_Context, new File(uri), real_tag);
                            new_track = cue_file.getTrackAt(cursor.getInt(trackno_index));
                            if (new_track != null)
                            {
                                new_track.setId(id);
                                data.add(new_track);
                            }
                        }
                        else
                        {
                            // Plain tracks take artist, title and duration from the joined row, so
                            // they need no further lookup.
                            new_track2 = new Track(id, Uri.parse(uri));
                            new_track2.populateTrackInfo(cursor.getString(artist_index),
                                    cursor.getString(track_index),
                                    cursor.getInt(duration_index));
                            data.add(new_track2);
                        }
                } while (cursor.moveToNext());
            }

            cue_files = null;
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, "getFullPlaylistInfo() failed", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            cursor = null;
        }

        return data;
    }

    @Override
    public long getTotalTime()
    {
        long time = 0;
        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadDB();

            // Sums durations over the same non -1 rows but joins only tracks, not the artist
            // tables; on any error the result stays 0.
            cursor = db.rawQuery("SELECT SUM(tracks.track_duration) AS track_duration" +
                                " FROM playlist_table" +
                                " INNER JOIN tracks ON tracks.song_id = playlist_track_id" +
                                " WHERE playlist_position!=-1", null);

            if (cursor.moveToFirst())
            {
                int duration_index = cursor.getColumnIndex("track_duration");

                time = cursor.getLong(duration_index);
            }
        }
        catch (Exception ex)
        {
            GMLog.e(TAG, "getTotalTime() failed", ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            cursor = null;
        }

        return time;
    }

    @Override
    public void removeIndex(final int Index)
    {
        // Delete and shift run in one transaction. Example: positions 0, 1, 2, 3 with Index 1
        // delete the row at 1, then 2 and 3 become 1 and 2. Every row at Index is deleted, not
        // just one.
        Runnable task=new Runnable(){
            public void run()
            {
                GMLog.v(TAG, "removeIndex()");
                SQLiteDatabase db = getDB();

                db.beginTransaction();
                try
                {
                    db.delete(PLAYLIST_TABLE_NAME, PLAYLIST_TRACK_POSITION + "=" + Index, null);

                    shiftDBPositions(false, 1, Index);

                    db.setTransactionSuccessful();
                }
                catch (Exception ex)
                {
                    GMLog.e(TAG, "store to db error", ex);
                }
                finally
                {
                    db.endTransaction();
                }
            }};

        m_PlaylistDBTaskProcessor.addTask(task);
    }

    /**
     * Adds or subtracts Amount from every position at or above StartIndex with one UPDATE. Both
     * callers run it between beginTransaction and setTransactionSuccessful so the shift belongs to
     * their change.
     */
    private void shiftDBPositions(boolean ShiftUp, int Amount, int StartIndex)
    {
        String direction = " - ";

        if (ShiftUp)
            direction = " + ";

        getDB().execSQL("Update " + PLAYLIST_TABLE_NAME + " set "
                        + PLAYLIST_TRACK_POSITION + "=" + PLAYLIST_TRACK_POSITION + direction + Amount
                        + " where "
                        + PLAYLIST_TRACK_POSITION + ">=" + StartIndex);

    }

    /**
     * Returns the tracks.song_id for TheTrack, or -1 when it is not in the library. A track
     * already carrying an id other than -1 skips both lookups and keeps it; otherwise the found
     * id, or -1, is stored with setId. For a plain Track the artist, title and duration are then
     * loaded from the artist tables and set on it.
     */
    private long populateTrackInfo(ITrack TheTrack)
    {
        long new_id = TheTrack.getId();
        SQLiteDatabase db = getReadDB();
        Cursor cursor = null;

        String where_query;
        String[] where_parms;
        // Exact class comparison: only Track itself matches by URI; any other ITrack is cast to
        // CUETrack and matched by track number plus cue file name.
        boolean is_track = (TheTrack.getClass() == Track.class);

        if (is_track)
        {
            where_query = "track_uri=?";
            where_parms = new String[]
                    {TheTrack.toString()};
        }
        else
        {
            where_query = "track_no=? AND track_uri=?";
            where_parms = new String[]
                    {String.valueOf(((CUETrack) TheTrack).getTrackNo()), ((CUETrack) TheTrack).getCUEFilename() };
        }

        // Try real quick. if not found, try again very forgiving of case. If still not found,
        // the file probably isn't in the library.
        if (new_id == -1)
        {
            try
            {
                cursor = db.query("tracks", new String[]{"song_id", "track_name", "track_duration"}, where_query, where_parms, null, null, null);

                if (cursor.moveToFirst())
                {
                    new_id = cursor.getLong(cursor.getColumnIndex("song_id"));
                }
            }
            catch (Exception ex)
            {
                GMLog.e(TAG, "populateTrackInfo() failed", ex);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                cursor = null;
            }

            // COLLATE NOCASE is appended after the whole where clause, so it binds to the final
            // track_uri=? comparison; in the cue case the track number still matches exactly.
            if (new_id == -1)
            {
                try
                {
                    cursor = db.rawQuery("SELECT " +
                            "song_id" +
                            "," +
                            "track_name" +
                            "," +
                            "track_duration" +
                            " FROM " +
                            "tracks" +
                            " WHERE " +
                            where_query + " COLLATE NOCASE", where_parms);

                    if (cursor.moveToFirst())
                    {
                        new_id = cursor.getLong(cursor.getColumnIndex("song_id"));
                    }
                }
                catch (Exception ex)
                {
                    GMLog.e(TAG, "populateTrackInfo() failed", ex);
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    cursor = null;
                }
            }

            // Stored even when it is still -1; the next call then repeats the full lookup, which
            // is what the retries in insert rely on.
            TheTrack.setId(new_id);
        }
        where_query = null;
        where_parms = null;

        if (new_id == -1)
        {
            GMLog.e(TAG, "URI not found in database: " + TheTrack.toString());
        }
        else if (is_track)
        {

            try
            {
                // Uses the id now on TheTrack; when no artist link exists the cursor is empty and
                // the track's info is left as it was.
                cursor = db.rawQuery("SELECT " +

                        "artists.artist AS artist, " +

                        "tracks.track_name AS track_name, " +

                        "tracks.track_duration AS track_duration" +

                        " FROM tracks" +
                        " INNER JOIN artist_tracks ON " +
                        "artist_tracks.song_id = tracks.song_id" +
                        " INNER JOIN artists ON " +
                        "artist_tracks.artist_id = artists.artist_id" +
                        " WHERE tracks.song_id=?", new String[]{String.valueOf(TheTrack.getId())});

                // get the artist name from the table
                String artist;
                String trackname;
                int duration;

                if (cursor.moveToFirst())
                {
                    artist = cursor.getString(cursor.getColumnIndex("artist"));
                    trackname = cursor.getString(cursor.getColumnIndex("track_name"));
                    duration = cursor.getInt(cursor.getColumnIndex("track_duration"));

                    ((Track) TheTrack).populateTrackInfo(artist, trackname, duration);
                }
            }
            catch (Exception ex)
            {
                GMLog.e(TAG, "populateTrackInfo() failed", ex);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                cursor = null;
            }
        }

        return new_id;
    }

    private SQLiteDatabase getDB() { return m_DBHelper.getWritableDatabase(); }
    private SQLiteDatabase getReadDB() { return m_DBHelper.getReadableDatabase(); }
}
