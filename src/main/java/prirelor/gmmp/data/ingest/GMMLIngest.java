/*
 * Maintains a SQLite music library of tracks, artists, albums, genres, the artist_tracks,
 * artist_albums and albumartist_albums link tables, and playlist files. Most name-based ingest
 * methods look a row up by exact name through the readable database and insert it through the
 * writable one only when the lookup returns -1. A second group of overloads mirrors rows that
 * already carry their ids and overwrites them with CONFLICT_REPLACE. Clean-up methods rebuild link
 * tables without duplicates and delete rows nothing refers to, and removeDeadLinks checks stored
 * paths on disk before deleting in one transaction. Every instance shares the helper acquired in
 * its constructor and must be closed once to release it.
 */
package prirelor.gmmp.data.ingest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import prirelor.gmmp.data.GMMLDatabaseHelper;
import prirelor.gmmp.data.source.GMMLMusicSource;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Write-side access to the library database; every lookup helper returns -1 when nothing matches
 * or the query throws, and callers treat -1 as "absent".
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class GMMLIngest implements IMusicIngest {
  public static final String TAG = "GMMLIngest";

  /**
   * Cleared by the first close, so the helper is released at most once even when both close and
   * finalize run.
   */
  boolean m_Open;
  GMMLDatabaseHelper m_DBHelper;

  /**
   * Acquires the shared helper; each instance needs a matching close (or finalize) so
   * GMMLDatabaseHelper.release is called for it.
   */
  public GMMLIngest(Context TheContext) {
    m_DBHelper = GMMLDatabaseHelper.acquire(TheContext);
    m_Open = true;
  }

  /**
   * All inserts, updates, deletes and transaction calls go through this writable handle.
   */
  private SQLiteDatabase getDB() {
    return m_DBHelper.getWritableDatabase();
  }

  /**
   * Used only for SELECTs; write methods never rely on this handle.
   */
  private SQLiteDatabase getReadDB() {
    return m_DBHelper.getReadableDatabase();
  }

  @Override
  public void close() {
    if (m_Open) {
      GMMLDatabaseHelper.release();
      m_Open = false;
    }
  }

  @Override
  public void finalize() {
    // Backstop for callers that never closed the instance; anything thrown here is logged instead
    // of escaping the finalizer.
    try {
      super.finalize();
      close();
    } catch (Throwable e) {
      GMLog.e(TAG, "error finalizing GMMLIngest", e);
    }
  }

  /**
   * Empties the library: link tables that point at tracks, albums and artists go before those
   * tables, and playlist files go last; song_tags and artist_tags are not touched here.
   */
  public void deleteAll() {
    final SQLiteDatabase db = getDB();

    db.delete("playlist_table", null, null);

    db.delete("artist_tracks", null, null);
    db.delete("artist_albums", null, null);
    db.delete("albumartist_albums", null, null);
    db.delete("tracks", null, null);

    db.delete("genres", null, null);
    db.delete("albums", null, null);
    db.delete("artists", null, null);

    db.delete("playlist_file_table", null, null);
  }

  @Override
  public void analyze() {
    final SQLiteDatabase db = getDB();
    // rawQuery only prepares the statement; moving the cursor is what makes SQLite actually run
    // ANALYZE.
    Cursor the_cursor = db.rawQuery("ANALYZE", null);

    if (the_cursor != null) {
      the_cursor.moveToFirst();
      the_cursor.close();
    }
  }

  /**
   * Pass-through transaction control for batch ingest: call beginTransaction, then
   * setTransactionSuccessful once all work succeeded, then endTransaction, which rolls back if the
   * success call was skipped.
   */
  @Override
  public void beginTransaction() {
    getDB().beginTransaction();
  }

  @Override
  public void endTransaction() {
    getDB().endTransaction();
  }

  @Override
  public void setTransactionSuccessful() {
    getDB().setTransactionSuccessful();
  }

  @Override
  public boolean trackUriExists(String Uri) {
    // True when at least one row in tracks has exactly this URI.
    return (getTrackId(Uri) != -1);
  }

  @Override
  public long getAlbumId(String AlbumArtist, String AlbumName, int Year) {
    final SQLiteDatabase db = getReadDB();
    long the_id = -1;
    Cursor cursor = null;

    try {
      cursor = db.rawQuery(
              "SELECT DISTINCT albums.album_id AS _id FROM albumartist_albums" + GMMLMusicSource
                      .getJoinSegment(10) +
                      GMMLMusicSource.getJoinSegment(7)
                      + " WHERE artists.artist=? AND " + "albums.album=? AND albums.album_year=?",
              new String[] { AlbumArtist, AlbumName, String.valueOf(Year) });

      if (cursor.moveToFirst()) {
        // The album_id is selected under the alias _id, so it is read back by that name.
        the_id = cursor.getLong(cursor.getColumnIndex("_id"));
      }
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return the_id;
  }

  /**
   * Exact URI match against tracks.track_uri; if several rows share the URI, only the first one's
   * song_id is returned.
   */
  private long getTrackId(String Uri) {
    final SQLiteDatabase db = getReadDB();
    long the_id = -1;
    Cursor cursor = null;
    try {

      cursor = db.query("tracks", new String[] { "song_id" }, "track_uri=?", new String[] { Uri },
              null, null, null);

      if (cursor.moveToFirst()) {
        the_id = cursor.getLong(cursor.getColumnIndex("song_id"));
      }
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return the_id;
  }

  /**
   * Adds a bare track for a URI not yet in tracks: it gets the album named "All" (created with
   * year 0 and no art when missing) and the genre "All", no name, and no artist_tracks row.
   */
  public void ingestUri(String Uri) {
    if ((getTrackId(Uri) == -1)) {
      long album_id = ingestAlbumIfNotExists("All", 0, null);
      long genre_id = ingestGenreIfNotExists("All");

      ContentValues new_values = new ContentValues();
      new_values.put("album_id", album_id);
      new_values.put("genre_id", genre_id);
      new_values.put("track_uri", Uri);

      // insertOrThrow raises SQLException on a constraint failure instead of returning -1.
      getDB().insertOrThrow("tracks", null, new_values);
    }
  }

  /**
   * Inserts or refreshes one track keyed by its URI; AlbumId must already exist, and AlbumArtist
   * must be non-null because it is compared with equals.
   */
  public void ingestTrack(String TrackName, String TrackArtist, String AlbumArtist, long AlbumId,
          String TrackGenre, int TrackNumber, Integer DiscNo, int TrackYear, long TrackDuration,
          String TrackUri, int TrackRating) {
    long track_id = getTrackId(TrackUri);
    boolean track_exists = track_id != -1;

    // A cue-sheet track (".cue" extension or "/CUE|" prefix) never matches an existing row, since
    // several tracks are cut from one file; for example, two entries with the same "/CUE|" URI
    // become two separate rows.
    if (track_exists) {
      // check if is a cue file
      if (StringUtil.hasExtension(TrackUri, new String[] { "cue" }) || TrackUri
              .startsWith("/CUE|")) {
        track_id = -1;
        track_exists = false;
      }
    }

    long artist_id = ingestArtistIfNotExists(TrackArtist);
    long genre_id = ingestGenreIfNotExists(TrackGenre);

    long albumartist_id;
    // An empty album artist means the track artist is also linked as the album artist.
    if (AlbumArtist.equals("")) {
      albumartist_id = artist_id;
    } else {
      albumartist_id = ingestArtistIfNotExists(AlbumArtist);
    }

    // A missing disc number is stored as disc 1.
    if (DiscNo == null) {
      DiscNo = 1;
    }

    // fill out the album artists
    ingestAlbumArtistAlbumIfNotExists(albumartist_id, AlbumId);
    // Both link rows are ensured before the track row is written, for new and existing tracks
    // alike.
    ingestArtistAlbumIfNotExists(artist_id, AlbumId);

    ContentValues new_values = new ContentValues();
    new_values.put("track_name", TrackName);
    new_values.put("album_id", AlbumId);
    new_values.put("genre_id", genre_id);
    new_values.put("track_no", TrackNumber);
    new_values.put("track_year", TrackYear);
    new_values.put("track_duration", TrackDuration);
    new_values.put("track_uri", TrackUri);
    new_values.put("disc_no", DiscNo);

    // Only a new track gets the time added (milliseconds since the epoch), a zero playcount and
    // the given rating; an existing track keeps these, and its rating is replaced only by a
    // positive value, so a rescan passing 0 keeps the stored rating.
    if (!track_exists) {
      new_values.put("track_date_added", new Date().getTime());
      new_values.put("playcount", 0);
      new_values.put("song_rating", TrackRating);
    } else {
      if (TrackRating > 0) {
        new_values.put("song_rating", TrackRating);
      }
    }

    final SQLiteDatabase db = getDB();
    if (track_exists) {
      // An existing track's artist_tracks row is left unchanged by this update.
      db.update("tracks", new_values, "song_id=?", new String[] { String.valueOf(track_id) });
    } else {
      // The returned row id becomes the song_id stored in artist_tracks, which links the new track
      // to its artist.
      track_id = db.insertOrThrow("tracks", null, new_values);

      if (track_id != -1) {
        new_values = new ContentValues();
        new_values.put("artist_id", artist_id);
        new_values.put("song_id", track_id);
        db.insertOrThrow("artist_tracks", null, new_values);
      }
    }
  }

  /**
   * Inserts without checking for an existing name; callers use the returned row id as artist_id,
   * so the IfNotExists variant is what keeps names from repeating.
   */
  public long ingestArtist(String ArtistName) {
    ContentValues new_values = new ContentValues();
    new_values.put("artist", ArtistName);

    return getDB().insertOrThrow("artists", null, new_values);
  }

  /**
   * Unconditional album insert; the returned row id is used as album_id by ingestAlbumIfNotExists.
   */
  public long ingestAlbum(String AlbumName, int AlbumYear, String AlbumFilename) {
    ContentValues new_values = new ContentValues();
    new_values.put("album", AlbumName);
    new_values.put("album_year", AlbumYear);
    new_values.put("album_art", AlbumFilename);

    return getDB().insertOrThrow("albums", null, new_values);
  }

  /**
   * Unconditional genre insert; the returned row id is used as genre_id.
   */
  public long ingestGenre(String GenreName) {
    ContentValues new_values = new ContentValues();
    new_values.put("genre", GenreName);

    return getDB().insertOrThrow("genres", null, new_values);
  }

  /**
   * Adds an artist-to-album link with no duplicate check; ingestArtistAlbumIfNotExists guards it.
   */
  public void ingestArtistAlbum(long ArtistId, long AlbumId) {
    ContentValues new_values = new ContentValues();
    new_values.put("artist_id", ArtistId);
    new_values.put("album_id", AlbumId);

    getDB().insertOrThrow("artist_albums", null, new_values);
  }

  /**
   * Adds an album-artist link with no duplicate check; ingestAlbumArtistAlbumIfNotExists guards
   * it.
   */
  public void ingestAlbumArtistAlbum(long AlbumArtistId, long AlbumId) {
    ContentValues new_values = new ContentValues();
    new_values.put("artist_id", AlbumArtistId);
    new_values.put("album_id", AlbumId);

    getDB().insertOrThrow("albumartist_albums", null, new_values);
  }

  /**
   * Exact, case-sensitive name match; returns the first artist_id found or -1.
   */
  private long getArtistId(String ArtistName) {
    final SQLiteDatabase db = getReadDB();
    long the_id = -1;
    Cursor cursor = null;
    try {

      cursor = db.query("artists", new String[] { "artist_id" }, "artist=?",
              new String[] { ArtistName }, null, null, null);

      if (cursor.moveToFirst()) {
        the_id = cursor.getLong(cursor.getColumnIndex("artist_id"));
      }
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return the_id;
  }

  /**
   * Matches by album name only, so albums with the same title but a different artist or year
   * resolve to the same id.
   */
  private long getAlbumId(String AlbumName) {
    final SQLiteDatabase db = getReadDB();
    long the_id = -1;
    Cursor cursor = null;
    try {

      cursor = db.query("albums", new String[] { "album_id" }, "album=?",
              new String[] { AlbumName }, null, null, null);

      if (cursor.moveToFirst()) {
        the_id = cursor.getLong(cursor.getColumnIndex("album_id"));
      }
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return the_id;
  }

  /**
   * Exact name match on genres; used by updateGenre to detect a name already taken.
   */
  private long getGenreId(String GenreName) {
    final SQLiteDatabase db = getReadDB();
    long the_id = -1;
    Cursor cursor = null;
    try {

      cursor = db.query("genres", new String[] { "genre_id" }, "genre=?",
              new String[] { GenreName }, null, null, null);

      if (cursor.moveToFirst()) {
        the_id = cursor.getLong(cursor.getColumnIndex("genre_id"));
      }
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return the_id;
  }

  /**
   * Reads the album a track belongs to; -1 when the song_id is unknown.
   */
  private long getAlbumIdFromSongId(long SongId) {
    final SQLiteDatabase db = getReadDB();
    long the_id = -1;
    Cursor cursor = null;
    try {

      cursor = db.query("tracks", new String[] { "album_id" }, "song_id=?",
              new String[] { String.valueOf(SongId) }, null, null, null);

      if (cursor.moveToFirst()) {
        the_id = cursor.getLong(cursor.getColumnIndex("album_id"));
      }
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return the_id;
  }

  /**
   * Lookup-then-insert; the check and the insert are separate statements, so callers ingesting in
   * parallel rely on the surrounding transaction to avoid duplicate names.
   */
  public long ingestArtistIfNotExists(String ArtistName) {
    long artistId = getArtistId(ArtistName);
    if (artistId == -1) {
      artistId = ingestArtist(ArtistName);
    }

    return artistId;
  }

  /**
   * Reuses any album with this name; AlbumYear and AlbumFilename are only stored when the album is
   * first created.
   */
  public long ingestAlbumIfNotExists(String AlbumName, int AlbumYear, String AlbumFilename) {
    long albumId = getAlbumId(AlbumName);
    if (albumId == -1) {
      albumId = ingestAlbum(AlbumName, AlbumYear, AlbumFilename);
    }

    return albumId;
  }

  /**
   * Same lookup as getGenreId, done inline, followed by an insert when no row matched; a failed
   * lookup also leads to an insert.
   */
  public long ingestGenreIfNotExists(String GenreName) {
    long genreId = -1;
    final SQLiteDatabase db = getReadDB();
    Cursor cursor = null;

    try {
      cursor = db.query("genres", new String[] { "genre_id" }, "genre=?",
              new String[] { GenreName }, null, null, null);

      // does the genre exist already?
      if (cursor.moveToFirst()) {
        genreId = cursor.getLong(cursor.getColumnIndex("genre_id"));
      }
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (genreId == -1) {
      genreId = ingestGenre(GenreName);
    }

    return genreId;
  }

  /**
   * Adds the (artist, album) pair to artist_albums only if no identical pair exists yet.
   */
  public void ingestArtistAlbumIfNotExists(long ArtistId, long AlbumId) {
    boolean relationship_exists = false;
    final SQLiteDatabase db = getReadDB();
    Cursor cursor = null;

    try {
      cursor = db.query("artist_albums", new String[] { "artist_id" },
              "artist_id=? AND album_id=?", new String[] { String.valueOf(ArtistId), String
                      .valueOf(AlbumId) }, null, null, null);

      // does the relationship exist already?
      relationship_exists = cursor.moveToFirst();
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (!relationship_exists) {
      ingestArtistAlbum(ArtistId, AlbumId);
    }
  }

  /**
   * Adds the (album artist, album) pair to albumartist_albums only if no identical pair exists
   * yet.
   */
  public void ingestAlbumArtistAlbumIfNotExists(long AlbumArtistId, long AlbumId) {
    boolean relationship_exists = false;
    final SQLiteDatabase db = getReadDB();

    Cursor cursor = null;
    try {
      cursor = db
              .query("albumartist_albums", new String[] { "artist_id" },
                      "artist_id=? AND " + "album_id=?", new String[] { String.valueOf(AlbumArtistId),
                      String.valueOf(AlbumId) }, null, null, null);

      // does the relationship exist already?
      relationship_exists = cursor.moveToFirst();
    } catch (Exception ex) {
      GMLog.e(TAG, "error", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (!relationship_exists) {
      ingestAlbumArtistAlbum(AlbumArtistId, AlbumId);
    }
  }

  @Override
  public void setAlbumArt(long AlbumId, String AlbumArtFilename) {
    try {
      ContentValues new_values = new ContentValues();
      new_values.put("album_art", AlbumArtFilename);

      int result = getDB()
              .update("albums", new_values, "album_id=?", new String[] { String.valueOf(AlbumId) });

      if (result == 0) {
        GMLog.w(TAG, "Trying to add album art to non existent album");
      }
    } catch (Exception e) {
      GMLog.w(TAG, "Trying to add album art to non existent album");
    }
  }

  @Override
  public void updateGenre(long GenreId, String GenreName) {
    if (GenreName != null) {
      long exists_id = getGenreId(GenreName);
      if (exists_id == -1) {
        // just update
        ContentValues new_values = new ContentValues();
        new_values.put("genre", GenreName);
        getDB().update("genres", new_values, "genre_id=?", new String[] { String.valueOf(GenreId) });
      } else if (GenreId != exists_id) {
        mergeGenre(GenreId, exists_id);
      }
    }
  }

  @Override
  public void updateTrack(long TrackId, String TrackName, String ArtistName, String GenreName,
                          Integer TrackNumber, Integer Year, Integer DiscNumber) {
    // artist
    if (ArtistName != null) {
      // The new artist is also linked to the track's album so album views list it; the old
      // artist's album link is left for the clean-up methods.
      long artist_id = ingestArtistIfNotExists(ArtistName);

      long album_id = getAlbumIdFromSongId(TrackId);
      if (album_id != -1) {
        ingestArtistAlbumIfNotExists(artist_id, album_id);
      }

      ContentValues new_values = new ContentValues();
      new_values.put("artist_id", artist_id);
      // Repoints every artist_tracks row of this song to the new artist.
      getDB().update("artist_tracks", new_values, "song_id=?",
              new String[] { String.valueOf(TrackId) });
    }

    // compile the rest of the changes
    boolean needs_update = false;
    // Gathers only the non-null fields, and the tracks row is written only when at least one was
    // given.
    ContentValues new_values = new ContentValues();
    if (TrackName != null) {
      new_values.put("track_name", TrackName);
      needs_update = true;
    }
    if (GenreName != null) {
      // The genre name is resolved to an id, creating the genre if it is new.
      new_values.put("genre_id", ingestGenreIfNotExists(GenreName));
      needs_update = true;
    }
    if (TrackNumber != null) {
      new_values.put("track_no", TrackNumber);
      needs_update = true;
    }
    if (Year != null) {
      new_values.put("track_year", Year);
      needs_update = true;
    }
    if (DiscNumber != null) {
      new_values.put("disc_no", DiscNumber);
      needs_update = true;
    }

    if (needs_update) {
      getDB().update("tracks", new_values, "song_id=?", new String[] { String.valueOf(TrackId) });
    }
  }

  @Override
  public void updateAlbum(
          long AlbumId, String ArtistName, String AlbumArtistName, String AlbumName, Integer Year) {
    if (ArtistName != null) {
      long artist_id = ingestArtistIfNotExists(ArtistName);

      ContentValues new_values = new ContentValues();
      new_values.put("artist_id", artist_id);
      getDB().update("artist_albums", new_values, "album_id=?",
              new String[] { String.valueOf(AlbumId) });
    }

    // Same replacement as above, applied to the album-artist links.
    if (AlbumArtistName != null) {
      long artist_id = ingestArtistIfNotExists(AlbumArtistName);

      ContentValues new_values = new ContentValues();
      new_values.put("artist_id", artist_id);
      getDB().update("albumartist_albums", new_values, "album_id=?",
              new String[] { String.valueOf(AlbumId) });
    }

    // compile the rest of the changes
    boolean needs_update = false;
    // Only non-null album fields are written, and no update runs when none were given.
    ContentValues new_values = new ContentValues();
    if (AlbumName != null) {
      new_values.put("album", AlbumName);
      needs_update = true;
    }
    if (Year != null) {
      new_values.put("album_year", Year);
      needs_update = true;
    }

    if (needs_update) {
      getDB().update("albums", new_values, "album_id=?", new String[] { String.valueOf(AlbumId) });
    }
  }

  @Override
  public void updateArtist(long ArtistId, String ArtistName) {
    if (ArtistName != null) {
      long exists_id = getArtistId(ArtistName);
      if (exists_id == -1) {
        // just update
        ContentValues new_values = new ContentValues();
        new_values.put("artist", ArtistName);
        getDB().update("artists", new_values, "artist_id=?", new String[] { String.valueOf(ArtistId) });
      } else if (ArtistId != exists_id) {
        mergeArtist(ArtistId, exists_id);
      }
    }
  }

  @Override
  public void mergeArtist(long FromId, long ToId) {
    // just update the tracks associated with the artist
    // and delete the original artist entry
    ContentValues new_values = new ContentValues();
    new_values.put("artist_id", ToId);
    getDB().update("artist_tracks", new_values, "artist_id=?", new String[] { String.valueOf(FromId) });
    getDB().update("albumartist_albums", new_values, "artist_id=?", new String[] { String.valueOf(FromId) });
    getDB().update("artist_albums", new_values, "artist_id=?", new String[] { String.valueOf(FromId) });
    getDB().update("artist_tags", new_values, "artist_id=?", new String[] { String.valueOf(FromId) });
    getDB().delete("artists", "artist_id=?", new String[] { String.valueOf(FromId) });
  }

  @Override
  public void mergeGenre(long FromId, long ToId) {
    // just update the tracks associated with the genre
    // and delete the original genre entry
    ContentValues new_values = new ContentValues();
    new_values.put("genre_id", ToId);
    getDB().update("tracks", new_values, "genre_id=?", new String[] { String.valueOf(FromId) });
    getDB().delete("genres", "genre_id=?", new String[] { String.valueOf(FromId) });
  }

  /* cleaning methods */
  @Override
  public void fullClean() {
    cleanAlbumArtistAlbumTable();

    cleanArtistAlbumTable();

    cleanGenreTable();
    cleanArtistTable();
  }

  @Override
  public void cleanAlbumArtistAlbumTable() {
    SQLiteDatabase db = getDB();

    // Rebuilds the table through a scratch table named temp holding only distinct pairs; CREATE
    // fails if a table named temp already exists, and INSERT ... SELECT * needs albumartist_albums
    // to have exactly the two columns artist_id and album_id in that order.
    db.execSQL(
            "CREATE TABLE temp AS SELECT DISTINCT artist_id,album_id FROM albumartist_albums;");
    db.delete("albumartist_albums", null, null);
    db.execSQL("INSERT INTO albumartist_albums SELECT * FROM temp;");
    db.execSQL("DROP TABLE temp;");
  }

  @Override
  public void cleanArtistAlbumTable() {
    // Rebuilds artist_albums with distinct pairs only, and drops pairs whose artist has no row in
    // artist_tracks, such as an artist left linked to an album after updateTrack changed the
    // track's artist.
    SQLiteDatabase db = getDB();

    //@formatter:off
    db.execSQL("CREATE TABLE temp AS SELECT DISTINCT artist_id,album_id FROM artist_albums WHERE artist_id IN (SELECT artist_id FROM artist_tracks);");
    // The same scratch-table steps as cleanAlbumArtistAlbumTable, so the same two-column rule
    // applies to artist_albums.
    db.delete("artist_albums", null, null);
    db.execSQL("INSERT INTO artist_albums SELECT * FROM temp;");
    db.execSQL("DROP TABLE temp;");
    //@formatter:on
  }

  @Override
  public void cleanGenreTable() {
    SQLiteDatabase db = getDB();
    // Deletes every genre that no track refers to.
    String str = "genre_id NOT IN (SELECT genre_id FROM tracks)";

    db.delete("genres", str, null);
  }

  @Override
  public void cleanArtistTable() {
    // An artist survives only while at least one of artist_tracks, albumartist_albums or
    // artist_albums still refers to it.
    SQLiteDatabase db = getDB();

    //@formatter:off
    String str =
            "NOT EXISTS (SELECT artist_id FROM artist_tracks WHERE artists.artist_id=artist_tracks" +
                    ".artist_id) " + "AND NOT EXISTS (SELECT artist_id FROM albumartist_albums" +
                    " WHERE artists.artist_id" + "=albumartist_albums.artist_id) " +
                    "AND NOT EXISTS (SELECT artist_id FROM artist_albums WHERE artists.artist_id" +
                    "=artist_albums.artist_id)";
    //@formatter:on

    db.delete("artists", str, null);
  }

  /**
   * Removes album link rows and albums that no track refers to; GROUP BY inside EXISTS does not
   * change which rows match.
   */
  public void cleanAlbumTable() {
    SQLiteDatabase db = getDB();

    //@formatter:off
    db.delete("artist_albums",
            "NOT EXISTS (SELECT album_id FROM tracks WHERE artist_albums.album_id=tracks.album_id GROUP BY tracks.album_id)", null);
    db.delete("albumartist_albums",
            "NOT EXISTS (SELECT album_id FROM tracks WHERE albumartist_albums.album_id=tracks.album_id GROUP BY tracks.album_id)", null);
    db.delete("albums",
            "NOT EXISTS (SELECT album_id FROM tracks WHERE albums.album_id=tracks.album_id GROUP BY tracks.album_id)", null);
    //@formatter:on
  }

  /*
   * removes tracks that don't have music files associated with them
   */
  @Override
  public int removeDeadLinks() {
    ArrayList<Long> delete_list = new ArrayList<>();
    ArrayList<Long> playlist_delete_list = new ArrayList<>();
    ArrayList<Long> albumart_delete_list = new ArrayList<>();

    //@formatter:off

    // look for tracks
    String uri;
    File track_file;
    Cursor cursor = null;
    long id;

    int id_col_index;
    int uri_col_index;
    try {
      cursor = getReadDB().query("tracks", new String[] { "song_id","track_uri" },null, null, null, null, null);

      id_col_index = cursor.getColumnIndex("song_id");
      uri_col_index = cursor.getColumnIndex("track_uri");
      while (cursor.moveToNext()) {
        uri = cursor.getString(uri_col_index);
        id = cursor.getLong(id_col_index);

        // Cue-sheet tracks store "/CUE|" plus the sheet's path; the prefix is stripped so the
        // sheet file itself is checked.
        if (uri != null && uri.startsWith("/CUE|")) {
          uri = uri.substring("/CUE|".length());
        }

        // Stored URIs are treated as local file paths; a path that no longer exists marks the
        // track for deletion.
        track_file = new File(uri);

        if (!track_file.exists()) {
          delete_list.add(id);
        }
      }
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // look for playlists
    try {
      cursor = getReadDB().query("playlist_file_table", new String[] { "playlist_file_id","playlist_file_uri" },null, null, null, null, null);

      id_col_index = cursor.getColumnIndex("playlist_file_id");
      uri_col_index = cursor.getColumnIndex("playlist_file_uri");
      while (cursor.moveToNext()) {
        uri = cursor.getString(uri_col_index);
        id = cursor.getLong(id_col_index);

        // Playlist file URIs are checked as plain paths, with no prefix handling.
        track_file = new File(uri);

        if (!track_file.exists()) {
          playlist_delete_list.add(id);
        }
      }
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // look for album art
    try {
      // Albums without art are skipped, so only stored art paths are checked.
      cursor = getReadDB().query("albums", new String[] { "album_id","album_art" },"album_art IS NOT NULL", null, null, null, null);

      id_col_index = cursor.getColumnIndex("album_id");
      int art_col_index = cursor.getColumnIndex("album_art");

      while (cursor.moveToNext()) {
        uri = cursor.getString(art_col_index);
        id = cursor.getLong(id_col_index);

        // Art stored with an "EMB|" prefix is checked by the path after the prefix.
        if (uri != null && uri.startsWith("EMB|")) {
          uri = uri.substring("EMB|".length());
        }

        track_file = new File(uri);

        if (!track_file.exists()) {
          albumart_delete_list.add(id);
        }
      }
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    //@formatter:on

    int deleted_count = delete_list.size();
    SQLiteDatabase write_db = getDB();

    // now delete them
    try {
      write_db.beginTransaction();

      // Each dead track's song_tags, artist_tracks and playlist_table rows are removed before its
      // tracks row.
      for (Long delete_id : delete_list) {
        //@formatter:off
        write_db.delete("song_tags", "song_id=?", new String[] { String.valueOf(delete_id) });
        write_db.delete("artist_tracks", "song_id=?", new String[] { String.valueOf(delete_id) });
        write_db.delete("playlist_table","playlist_track_id=?", new String[] { String.valueOf(delete_id) });
        write_db.delete("tracks", "song_id=?", new String[] { String.valueOf(delete_id) });
        //@formatter:on
      }

      for (Long delete_id : playlist_delete_list) {
        write_db.delete("playlist_file_table", "playlist_file_id=?", new String[] { String.valueOf(delete_id) });
      }

      ContentValues new_values = new ContentValues();
      // Missing art only clears album_art; the album row itself stays.
      new_values.putNull("album_art");
      for (Long delete_id : albumart_delete_list) {
        write_db.update("albums", new_values, "album_id=?", new String[] { String.valueOf(delete_id) });
      }

      // Both clean-ups run on getDB() inside this transaction, so albums left empty by the deletes
      // are removed first, and then fullClean prunes link tables, genres and artists that now have
      // nothing pointing at them.
      cleanAlbumTable();
      fullClean();

      write_db.setTransactionSuccessful();
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
      // Any failure rolls the whole batch back, because endTransaction runs without the success
      // mark.
      deleted_count = 0;
    } finally {
      write_db.endTransaction();
    }

    return deleted_count;
  }

  @Override
  public void ingestPlaylistFile(String PlaylistUri, String PlaylistDisplayName) {
    try {
      ContentValues new_values = new ContentValues();
      new_values.put("playlist_file_uri", PlaylistUri);
      new_values.put("playlist_file_display_name", PlaylistDisplayName);

      getDB().insert("playlist_file_table", null, new_values);
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    }
  }

  @Override
  public void deletePlaylistFile(long PlaylistFileId) {
    try {
      getDB().delete("playlist_file_table", "playlist_file_id=?", new String[] { String.valueOf(PlaylistFileId) });
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    }
  }

  /**
   * Removes every track row with this exact URI, so all cue tracks cut from one file go together,
   * along with their tag, artist and playlist rows; albums, artists and genres are not cleaned
   * here.
   */
  public void deleteTrackUri(String TrackUri) {
    ArrayList<Long> delete_list = new ArrayList<>();

    // look for tracks
    Cursor cursor = null;
    long id;
    int id_col_index;

    try {
      cursor = getReadDB().query("tracks", new String[] { "song_id" }, "track_uri=?", new String[] { TrackUri }, null, null, null);

      id_col_index = cursor.getColumnIndex("song_id");
      while (cursor.moveToNext()) {
        id = cursor.getLong(id_col_index);
        delete_list.add(id);
      }
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    SQLiteDatabase write_db = getDB();

    // now delete them
    try {
      write_db.beginTransaction();

      for (Long delete_id : delete_list) {
        //@formatter:off
        write_db.delete("song_tags", "song_id=?", new String[] { String.valueOf(delete_id) });
        write_db.delete("artist_tracks", "song_id=?", new String[] { String.valueOf(delete_id) });
        write_db.delete("playlist_table", "playlist_track_id=?", new String[] { String.valueOf(delete_id) });
        write_db.delete("tracks", "song_id=?", new String[] { String.valueOf(delete_id) });
        //@formatter:on
      }

      write_db.setTransactionSuccessful();
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    } finally {
      write_db.endTransaction();
    }
  }

  @Override
  public void setTrackRating(long SongId, float Rating) {
    try {
      ContentValues new_values = new ContentValues();
      // Stores the rating doubled and rounded half up: 3.5 becomes (int)(7.0 + 0.5) = 7, 2.3
      // becomes (int)(4.6 + 0.5) = 5.
      new_values.put("song_rating", (int) (2 * Rating + 0.5f));

      getDB().update("tracks", new_values, "song_id=?", new String[] { String.valueOf(SongId) });
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    }
  }

  @Override
  public void incPlaycount(long SongId) {
    try {
      // The increment is done inside SQL, so no read-modify-write race exists between reading and
      // writing the count.
      getDB().execSQL("Update tracks set playcount=playcount+1 WHERE song_id=?",
              new String[] { String.valueOf(SongId) });
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    }
  }

  @Override
  public void updateLastPlayed(long SongId) {
    try {
      ContentValues new_values = new ContentValues();
      // Milliseconds since the epoch, the same unit as track_date_added.
      new_values.put("track_last_played", new Date().getTime());

      getDB().update("tracks", new_values, "song_id=?", new String[] { String.valueOf(SongId) });
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    }
  }

  /**
   * Matches by URI, so every row sharing it is updated; the rating uses the same doubling as
   * setTrackRating, and the playcount is overwritten rather than added to.
   */
  public void updateTrackStats(String TrackUri, float Rating, int Playcount) {
    try {
      ContentValues new_values = new ContentValues();
      new_values.put("song_rating", (int) (2 * Rating + 0.5f));
      new_values.put("playcount", Playcount);

      getDB().update("tracks", new_values, "track_uri=?", new String[] { TrackUri });
    } catch (Exception ex) {
      GMLog.e(TAG, ex);
    }
  }

  // Rows mirrored from the device's media store keep the store's ids, so a rescan replaces them.

  @Override
  public void ingestArtist(long ArtistId, String ArtistName) {
    ContentValues new_values = new ContentValues();
    new_values.put("artist_id", ArtistId);
    new_values.put("artist", ArtistName != null ? ArtistName : "");
    getDB().insertWithOnConflict("artists", null, new_values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  @Override
  public void ingestAlbum(long AlbumId, String AlbumName, String AlbumArt) {
    ContentValues new_values = new ContentValues();
    new_values.put("album_id", AlbumId);
    new_values.put("album", AlbumName != null ? AlbumName : "");
    new_values.put("album_art", AlbumArt);
    getDB().insertWithOnConflict("albums", null, new_values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  @Override
  public void ingestAlbumArtist(long AlbumId, Long ArtistId) {
    if (ArtistId != null) {
      ingestAlbumArtistAlbumIfNotExists(ArtistId, AlbumId);
    }
  }

  @Override
  public void ingestGenre(long GenreId, String GenreName) {
    ContentValues new_values = new ContentValues();
    new_values.put("genre_id", GenreId);
    new_values.put("genre", GenreName != null ? GenreName : "");
    getDB().insertWithOnConflict("genres", null, new_values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  @Override
  public void ingestTrack(long TrackId, String TrackName, long ArtistId, long AlbumId, long GenreId, int TrackNo,
          int Year, long Duration, String Uri) {
    ContentValues new_values = new ContentValues();
    new_values.put("song_id", TrackId);
    new_values.put("track_name", TrackName != null ? TrackName : "");
    new_values.put("album_id", AlbumId);
    new_values.put("genre_id", GenreId);
    new_values.put("track_no", TrackNo);
    new_values.put("track_year", Year);
    new_values.put("track_duration", Duration);
    new_values.put("track_uri", Uri);
    final SQLiteDatabase db = getDB();
    db.insertWithOnConflict("tracks", null, new_values, SQLiteDatabase.CONFLICT_REPLACE);
    ingestArtistAlbumIfNotExists(ArtistId, AlbumId);
    // Deleting before inserting leaves each mirrored track with exactly one artist_tracks row,
    // even when the artist changed since the last scan.
    db.delete("artist_tracks", "song_id=?", new String[] { String.valueOf(TrackId) });
    new_values = new ContentValues();
    new_values.put("artist_id", ArtistId);
    new_values.put("song_id", TrackId);
    db.insertOrThrow("artist_tracks", null, new_values);
  }
}
