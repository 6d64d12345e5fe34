/*
 * Answers the library's queries from the Android media store. Library column names are translated
 * into media store columns, through a fixed map and some album- and table-specific rules. The
 * queries run through a content resolver, and their rows are copied into MatrixCursors that carry
 * the caller's names again. Track lists come from a fixed eight-column projection read into
 * LibraryTrack objects. Album and artist stepping first lists ids in name order, then loads the
 * chosen one's tracks through getTracks. Most resolver failures are caught and answered with null,
 * an empty list, 0 or -1. Besides the application context, the only state is a queue position and
 * ratings kept in shared preferences.
 */
package prirelor.gmmp.data.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import prirelor.gmmp.data.model.LibraryTrack;
import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.data.provider.query.MediaUris;
import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Library queries of the older screens and service, answered from the device's media store.
 * Callers name columns the library way ("song_id", "albumartist", "album_year"...);
 * getColumnName maps them, and the cursors returned carry the names the caller asked for.
 * Ratings, which the media store does not keep, are kept in the preferences.
 */
public abstract class MediaQuery {
    private static final String TAG = "MediaQuery";

    /**
     * The order of this projection is a contract: readTracks reads by index 0 to 7 (id, title,
     * artist, album, track, year, duration, data), so reordering or inserting a column breaks
     * every track list.
     */
    private static final String[] TRACK_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};

    /**
     * Names missing from this map pass through getColumnName unchanged; "song_id" and "track_id"
     * both land on the same _ID column.
     */
    private static final HashMap<String, String> COLUMNS = new HashMap<>();

    static {
        COLUMNS.put("song_id", MediaStore.Audio.Media._ID);
        COLUMNS.put("track_id", MediaStore.Audio.Media._ID);
        COLUMNS.put("track_name", MediaStore.Audio.Media.TITLE);
        COLUMNS.put("track_no", MediaStore.Audio.Media.TRACK);
        COLUMNS.put("track_year", MediaStore.Audio.Media.YEAR);
        COLUMNS.put("track_duration", MediaStore.Audio.Media.DURATION);
        COLUMNS.put("track_uri", MediaStore.Audio.Media.DATA);
        // This holds for the media table only; mapped() sends "albumartist" to Albums.ARTIST
        // instead when the album table is queried.
        COLUMNS.put("albumartist", "album_artist");
        // LAST_YEAR is an albums-table column, so this name only resolves in a query on the album
        // table.
        COLUMNS.put("album_year", MediaStore.Audio.Albums.LAST_YEAR);
    }

    /**
     * Used when a caller passes null, and by the methods that take no caller: getIdByFilename,
     * count, getTrackCount and the ratings.
     */
    protected final Context context;
    /**
     * Only stored and read back here; no query in this class looks at it.
     */
    private int queuePosition;

    protected MediaQuery(Context context) {
        // The constructor dereferences its argument, so a null context throws here.
        this.context = context.getApplicationContext();
    }

    /**
     * Prepares the provider once the service starts (nothing to prepare for the media store).
     */
    public void initialize(Context context) {
    }

    protected ContentResolver resolver(Context caller) {
        // The caller's context wins; a null caller falls back to the application context.
        return (caller != null ? caller : context).getContentResolver();
    }

    /**
     * The media store's name for a library column name.
     */
    public String getColumnName(String name) {
        String mapped = COLUMNS.get(name);
        // Unmapped names go through as they are, e.g. "track_no" becomes the TRACK column while
        // "title" stays "title".
        return mapped != null ? mapped : name;
    }

    public String getColumn(String name) {
        return getColumnName(name);
    }

    /**
     * The position a list played next should start at.
     */
    public void setQueuePosition(int position) {
        queuePosition = position;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    // --- cursors -------------------------------------------------------------------------------

    /**
     * Copies the rows of the source into a cursor with the caller's column names (the source
     * columns are the mapped names, in the same order). The source is closed.
     */
    private static Cursor rename(Cursor source, String[] names) {
        // A null cursor from the resolver is passed through as null.
        if (source == null) {
            return null;
        }
        try {
            // Cells are copied by position, which works because mapped() builds the projection at
            // the same indices as the caller's names.
            MatrixCursor result = new MatrixCursor(names);
            while (source.moveToNext()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    // Integers are copied as Long and floats as Double, so the copy's typed
                    // getters still see numbers; null stays null and every other type is read as
                    // text.
                    int type = source.getType(i);
                    if (type == Cursor.FIELD_TYPE_INTEGER) {
                        row[i] = source.getLong(i);
                    } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                        row[i] = source.getDouble(i);
                    } else if (type == Cursor.FIELD_TYPE_NULL) {
                        row[i] = null;
                    } else {
                        row[i] = source.getString(i);
                    }
                }
                result.addRow(row);
            }
            return result;
        } finally {
            // Runs even when copying throws, so the source never stays open; the caller owns and
            // must close the returned copy.
            source.close();
        }
    }

    /**
     * On the album table, "album_id" and "_id" both become Albums._ID and "albumartist" becomes
     * Albums.ARTIST; every other name, and every name on the media table, goes through
     * getColumnName, e.g. {"artist","album","album_id"} becomes {"artist","album","_id"}.
     */
    private String[] mapped(String[] names, boolean albumTable) {
        String[] projection = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (albumTable) {
                if ("album_id".equals(name) || "_id".equals(name)) {
                    projection[i] = MediaStore.Audio.Albums._ID;
                    continue;
                }
                if ("albumartist".equals(name)) {
                    projection[i] = MediaStore.Audio.Albums.ARTIST;
                    continue;
                }
            }
            projection[i] = getColumnName(name);
        }
        return projection;
    }

    private Cursor query(Context caller, Uri uri, String[] names, boolean albumTable, String selection, String[] args, String order) {
        try {
            // The resolver may answer null, which rename passes on; otherwise the mapped
            // projection's rows come back under the caller's names.
            return rename(resolver(caller).query(uri, mapped(names, albumTable), selection, args, order), names);
        } catch (RuntimeException e) {
            Logger.error(TAG, "Query failed on " + uri + ": " + e);
            return null;
        }
    }

    /**
     * The album's row with the given fields, positioned on it; null when there is no such album.
     */
    public Cursor queryAlbum(Context caller, long albumId, String[] fields) {
        // The id is bound as text in the argument array rather than written into the selection.
        Cursor cursor = query(caller, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, fields, true,
                MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null);
        // moveToFirst leaves a found row current for the caller; an empty result is closed and
        // reported as null, and a failed query is already null.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Every album: artist, album and album_id columns.
     */
    public Cursor queryAlbums(Context caller) {
        // Sorted by album name; "album_id" is served from Albums._ID through mapped().
        return query(caller, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"artist", "album", "album_id"},
                true, null, null, MediaStore.Audio.Albums.ALBUM);
    }

    /**
     * The given fields of the album's tracks.
     */
    public Cursor query(Context caller, long albumId, String[] fields) {
        // Album table rules are off here, so "album_id" and the other fields resolve through
        // getColumnName; with no sort order, rows come in the provider's order.
        return query(caller, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fields, false,
                MediaStore.Audio.Media.ALBUM_ID + "=?", new String[]{String.valueOf(albumId)}, null);
    }

    /**
     * The given fields of one track: found by its id, or by its file for tracks outside the
     * library (id -1).
     */
    public Cursor queryTrack(Context caller, MediaTrack track, String[] fields, boolean extended) {
        // An id of -1 marks a track outside the library, so anything else is looked up by id.
        if (track.getId() != -1L) {
            return query(caller, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fields, false,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(track.getId())}, null);
        }
        // The match needs track.toString() to give the same text as the DATA column; any
        // difference finds no row.
        return query(caller, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fields, false,
                MediaStore.Audio.Media.DATA + "=?", new String[]{track.toString()}, null);
    }

    /**
     * Every other name, "tracks" included, selects the media table.
     */
    private Uri tableUri(String table) {
        switch (table) {
            case "artists":
                return MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            case "albums":
                return MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            case "genres":
                return MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
            default:
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
    }

    /**
     * On the three named tables any column ending in "_id" becomes "_id", e.g. getValue(c,
     * "artists", "artist", "artist_id", 7) selects artist where _id=7; for genres "genre" becomes
     * NAME.
     */
    private String tableColumn(String table, String column) {
        if ("artists".equals(table) || "albums".equals(table) || "genres".equals(table)) {
            if (column.endsWith("_id")) {
                return "_id";
            }
            if ("genres".equals(table) && "genre".equals(column)) {
                return MediaStore.Audio.Genres.NAME;
            }
        }
        return getColumnName(column);
    }

    /**
     * One text value of a table row ("artists", "albums", "genres" or "tracks"), found by its
     * key; null when there is none.
     */
    public String getValue(Context caller, String table, String column, String keyColumn, long id) {
        Cursor cursor = null;
        try {
            // One column is projected and the key column is resolved the same way as the value
            // column; the id is bound as text.
            cursor = resolver(caller).query(tableUri(table), new String[]{tableColumn(table, column)},
                    tableColumn(table, keyColumn) + "=?", new String[]{String.valueOf(id)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row counts; a numeric column comes back as its text,
                // which queryValue parses.
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // The failure is logged and the method falls through to null; finally closes any
            // cursor opened.
            Logger.error(TAG, "No " + column + " for " + table + " " + id + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * One number of a table row, -1 when there is none.
     */
    public long queryValue(Context caller, String table, String column, String keyColumn, long id) {
        // "1998" gives 1998, while null or a non-numeric value such as "abc" gives -1, which
        // cannot be told apart from a stored -1.
        String value = getValue(caller, table, column, keyColumn, id);
        try {
            return value != null ? Long.parseLong(value) : -1L;
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * The library id of the track with this file, -1 when it is not in the library.
     */
    public long getIdByFilename(String filename) {
        // A null filename is answered with -1 without querying.
        if (filename == null) {
            return -1L;
        }
        Cursor cursor = null;
        try {
            // getAbsolutePath keeps an absolute name and resolves a relative one against the
            // working directory before it is compared with DATA.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                    new String[]{new File(filename).getAbsolutePath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "No id for " + filename + ": " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1L;
    }

    // --- tracks --------------------------------------------------------------------------------

    private ArrayList<MediaTrack> readTracks(Cursor cursor) {
        // Cell indices below follow TRACK_COLUMNS; a null cursor gives an empty list.
        ArrayList<MediaTrack> tracks = new ArrayList<>();
        if (cursor == null) {
            return tracks;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(7);
                // The remainder keeps the last three digits: 2005 gives 5, while 7 stays 7.
                int trackNo = cursor.getInt(4);
                // A null path gives a null URI; the album artist is passed as an empty string, and
                // the duration is divided by 1000 with truncation, so 215999 gives 215.
                tracks.add(new LibraryTrack(cursor.getLong(0), path != null ? Uri.fromFile(new File(path)) : null,
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), "",
                        trackNo % 1000, cursor.getInt(5), (int) (cursor.getLong(6) / 1000)));
            }
        } finally {
            // The cursor is closed here even when building a track throws.
            cursor.close();
        }
        return tracks;
    }

    private ArrayList<MediaTrack> tracks(Context caller, Uri uri, String selection, String[] args, String order) {
        try {
            // A failing query yields an empty list, the same as a query with no rows.
            return readTracks(resolver(caller).query(uri, TRACK_COLUMNS, selection, args, order));
        } catch (RuntimeException e) {
            Logger.error(TAG, "No tracks for " + uri + ": " + e);
            return new ArrayList<>();
        }
    }

    public MediaTrack getTrack(Context caller, long id) {
        ArrayList<MediaTrack> tracks = tracks(caller, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        // An unknown id gives null.
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    /**
     * The tracks a MediaUris URI names, in album and track order.
     */
    public ArrayList<MediaTrack> getTracks(Context caller, Uri uri) {
        // Rows not flagged as music are left out; each filter below adds an AND clause with a
        // bound argument.
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media.IS_MUSIC + "!=0");
        ArrayList<String> args = new ArrayList<>();
        // A URI with track 5 and album 12 yields "…!=0 AND _id=? AND album_id=?" with the
        // arguments "5" and "12".
        addFilter(selection, args, uri, MediaUris.PARAM_TRACK, MediaStore.Audio.Media._ID);
        addFilter(selection, args, uri, MediaUris.PARAM_ALBUM, MediaStore.Audio.Media.ALBUM_ID);
        addFilter(selection, args, uri, MediaUris.PARAM_ARTIST, MediaStore.Audio.Media.ARTIST_ID);
        String albumArtist = uri.getQueryParameter(MediaUris.PARAM_ALBUM_ARTIST);
        if (albumArtist != null) {
            // The parameter is an artist id, whose name is looked up in the artists table; a
            // non-numeric value throws NumberFormatException out of this method.
            String name = getValue(caller, "artists", "artist", "artist_id", Long.parseLong(albumArtist));
            // A row matches on its album artist, or on its artist when no album artist is stored.
            selection.append(" AND (album_artist=? OR (album_artist IS NULL AND artist=?))");
            args.add(name);
            args.add(name);
        }
        // The query string is dropped, because the filters are already in the selection; the URI's
        // path alone picks the table.
        Uri base = uri.buildUpon().clearQuery().build();
        // Tracks are sorted by album name, then track number.
        return tracks(caller, base, selection.toString(), args.toArray(new String[0]),
                MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TRACK);
    }

    /**
     * The tracks whose title, artist or album contains the text.
     */
    public ArrayList<MediaTrack> search(Context caller, String text) {
        // The text is wrapped in wildcards, so any % or _ it contains also acts as a wildcard.
        String like = "%" + text + "%";
        return tracks(caller, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.IS_MUSIC + "!=0 AND (" + MediaStore.Audio.Media.TITLE + " LIKE ? OR "
                        + MediaStore.Audio.Media.ARTIST + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?)",
                new String[]{like, like, like}, MediaStore.Audio.Media.TITLE);
    }

    private static void addFilter(StringBuilder selection, ArrayList<String> args, Uri uri, String param, String column) {
        String value = uri.getQueryParameter(param);
        if (value != null) {
            selection.append(" AND ").append(column).append("=?");
            args.add(value);
        }
    }

    /**
     * The number of rows of a media store table.
     */
    public long count(Uri table) {
        // The count comes from getCount on an id-only projection; a null cursor or a failure
        // counts as 0 and is not logged.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(table, new String[]{"_id"}, null, null, null);
            return cursor != null ? cursor.getCount() : 0L;
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long getTrackCount() {
        Cursor cursor = null;
        try {
            // Only rows flagged as music are counted, so this can be lower than count() on the
            // media table.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, null);
            return cursor != null ? cursor.getCount() : 0L;
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public MediaTrack getRandomTrack(Context caller) {
        // Loads every music track and picks one uniformly, so the cost grows with the library; an
        // empty library gives null.
        ArrayList<MediaTrack> all = getTracks(caller, MediaUris.forAllTracks(caller));
        return all.isEmpty() ? null : all.get(new Random().nextInt(all.size()));
    }

    /**
     * Ids come in the given order; if the query fails partway, the ids read so far are still
     * returned.
     */
    private ArrayList<Long> albumIds(Context caller, String orderColumn, String where, String[] args) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver(caller).query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums._ID}, where, args, orderColumn);
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "No albums: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public ArrayList<MediaTrack> getRandomAlbum(Context caller) {
        // The album is drawn uniformly from the ids; no albums gives an empty list.
        ArrayList<Long> ids = albumIds(caller, MediaStore.Audio.Albums.ALBUM, null, null);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        return getTracks(caller, MediaUris.forAlbum(caller, ids.get(new Random().nextInt(ids.size()))));
    }

    private ArrayList<MediaTrack> adjacentAlbum(Context caller, long albumId, int step) {
        ArrayList<Long> ids = albumIds(caller, MediaStore.Audio.Albums.ALBUM, null, null);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // With 4 albums, index 3 and step 1 give (3+1+4)%4 = 0, wrapping to the first album, while
        // index 0 and step -1 give 3; an album id not in the list starts at the first album.
        int index = ids.indexOf(albumId);
        int next = index < 0 ? 0 : (index + step + ids.size()) % ids.size();
        return getTracks(caller, MediaUris.forAlbum(caller, ids.get(next)));
    }

    /**
     * The tracks of the album after this one (in album order, wrapping round).
     */
    public ArrayList<MediaTrack> getNextAlbum(Context caller, long albumId) {
        return adjacentAlbum(caller, albumId, 1);
    }

    public ArrayList<MediaTrack> getPreviousAlbum(Context caller, long albumId) {
        return adjacentAlbum(caller, albumId, -1);
    }

    private ArrayList<MediaTrack> adjacentArtist(Context caller, long albumId, int step) {
        // The album's artist name, looked up in the albums table, is what gets matched against the
        // artist rows.
        String artist = getValue(caller, "albums", "artist", "album_id", albumId);
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver(caller).query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST}, null, null,
                    MediaStore.Audio.Artists.ARTIST);
            // If several artist rows carry the same name, the last one wins; a null name or no
            // match leaves -1, which selects the first artist.
            int index = -1;
            while (cursor != null && cursor.moveToNext()) {
                if (artist != null && artist.equals(cursor.getString(1))) {
                    index = ids.size();
                }
                ids.add(cursor.getLong(0));
            }
            if (ids.isEmpty()) {
                return new ArrayList<>();
            }
            // The same wrap-around arithmetic as adjacentAlbum, applied to artist ids in name
            // order.
            int next = index < 0 ? 0 : (index + step + ids.size()) % ids.size();
            return getTracks(caller, MediaUris.forArtist(caller, ids.get(next)));
        } catch (RuntimeException e) {
            Logger.error(TAG, "No artists: " + e);
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The tracks of the artist after the one of this album.
     */
    public ArrayList<MediaTrack> getNextArtistTracks(Context caller, long albumId) {
        return adjacentArtist(caller, albumId, 1);
    }

    public ArrayList<MediaTrack> getPreviousArtistTracks(Context caller, long albumId) {
        return adjacentArtist(caller, albumId, -1);
    }

    // --- ratings -------------------------------------------------------------------------------

    public float getRating(long trackId) {
        // Ratings are stored under "track_rating_" plus the id; a track never rated reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("track_rating_" + trackId, 0f);
    }

    public void setRating(long trackId, float rating) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // value, so getRating sees it at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("track_rating_" + trackId, rating).apply();
    }
}
