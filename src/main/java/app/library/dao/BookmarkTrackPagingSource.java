/*
 * Turns pages of a raw track query into FullTrack objects for androidx Paging's DataSource API.
 * LimitOffsetDataSource runs the query one page at a time and calls convertRows on each page's
 * cursor. Every column is looked up by name and may be absent, so one class serves any SELECT over
 * tracks and bookmarks, and a missing column leaves its FullTrack field at the default. The table
 * names given to the constructor tell Room which changes invalidate the source.
 */
package app.library.dao;

import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.norrolix.ResourceEncoder;
import app.media.FullTrack;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class BookmarkTrackPagingSource extends LimitOffsetDataSource<FullTrack> {
  /**
   * tables must name every table the query reads, or a change in an unlisted table will not
   * invalidate loaded pages. The factory passes tracks and bookmarks.
   */
  public BookmarkTrackPagingSource(final RoomDatabase db, final SupportSQLiteQuery query,
      final String[] tables) {
    super(db,query,tables);
  }

  @Override
  protected List<FullTrack> convertRows(final Cursor cursor) {
    final Cursor _cursor = cursor;
    // getColumnIndex returns -1 for a column the query did not select, unlike the
    // getColumnIndexOrThrow used in the statement-based queries. Each index is checked for -1
    // below before any read.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "song_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "track_name");
    final int _cursorIndexOfTrackNo = CursorUtil.getColumnIndex(cursor, "track_no");
    final int _cursorIndexOfPath = CursorUtil.getColumnIndex(cursor, "track_uri");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(cursor, "track_duration");
    final int _cursorIndexOfYear = CursorUtil.getColumnIndex(cursor, "track_year");
    final int _cursorIndexOfArtist = CursorUtil.getColumnIndex(cursor, "artist");
    final int _cursorIndexOfLyrics = CursorUtil.getColumnIndex(cursor, "album_art");
    final int _cursorIndexOfAlbum = CursorUtil.getColumnIndex(cursor, "album");
    // Columns and fields pair by these indices, not by matching names. For example, track_year
    // fills bitrate, album_year fills discNo, genre fills albumArtist, disc_no fills playCount,
    // playcount fills year and skipcount fills genreId.
    final int _cursorIndexOfDiscNo = CursorUtil.getColumnIndex(cursor, "album_year");
    final int _cursorIndexOfRating = CursorUtil.getColumnIndex(cursor, "song_rating");
    final int _cursorIndexOfAlbumArtist = CursorUtil.getColumnIndex(cursor, "genre");
    final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndex(cursor, "disc_no");
    final int _cursorIndexOfYear_1 = CursorUtil.getColumnIndex(cursor, "playcount");
    final int _cursorIndexOfGenreId = CursorUtil.getColumnIndex(cursor, "skipcount");
    final int _cursorIndexOfComposer = CursorUtil.getColumnIndex(cursor, "custom_sort");
    final int _cursorIndexOfAddedDate = CursorUtil.getColumnIndex(cursor, "track_date_added");
    final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndex(cursor, "track_date_updated");
    final int _cursorIndexOfLastPlayed = CursorUtil.getColumnIndex(cursor, "track_last_played");
    final int _cursorIndexOfSampleRate = CursorUtil.getColumnIndex(cursor, "bookmark_time");
    final int _cursorIndexOfFileSize = CursorUtil.getColumnIndex(cursor, "bookmark_id");
    final int _cursorIndexOfComment = CursorUtil.getColumnIndex(cursor, "composer");
    final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndex(cursor, "album_id");
    final List<FullTrack> _result = new ArrayList<FullTrack>();
    // moveToNext walks every row of the page's cursor, so an empty cursor gives an empty list.
    while (_cursor.moveToNext()) {
      final FullTrack _item;
      final long _tmpId;
      // Without a song_id column every track is built with id 0, and the rows can't be told apart
      // by id.
      if (_cursorIndexOfId == -1) {
        _tmpId = 0;
      } else {
        _tmpId = _cursor.getLong(_cursorIndexOfId);
      }
      _item = new FullTrack(_tmpId);
      if (_cursorIndexOfName != -1) {
        _item.name = cursor.getString(_cursorIndexOfName);
      }
      if (_cursorIndexOfTrackNo != -1) {
        // Integer columns are read as long and narrowed to int, so a stored 5000000000 would
        // become 705032704.
        _item.trackNo = (int) (_cursor.getLong(_cursorIndexOfTrackNo));
      }
      if (_cursorIndexOfPath != -1) {
        _item.path = cursor.getString(_cursorIndexOfPath);
      }
      if (_cursorIndexOfDuration != -1) {
        _item.duration = (int) (_cursor.getLong(_cursorIndexOfDuration));
      }
      if (_cursorIndexOfYear != -1) {
        _item.bitrate = (int) (_cursor.getLong(_cursorIndexOfYear));
      }
      if (_cursorIndexOfArtist != -1) {
        _item.artist = cursor.getString(_cursorIndexOfArtist);
      }
      if (_cursorIndexOfLyrics != -1) {
        final String _tmpLyrics;
        // album_art, composer and comment are checked with isNull, so a SQL NULL becomes a Java
        // null explicitly. The other text columns are read with getString directly.
        if (_cursor.isNull(_cursorIndexOfLyrics)) {
          _tmpLyrics = null;
        } else {
          _tmpLyrics = cursor.getString(_cursorIndexOfLyrics);
        }
        _item.lyrics = _tmpLyrics;
      }
      if (_cursorIndexOfAlbum != -1) {
        _item.album = cursor.getString(_cursorIndexOfAlbum);
      }
      if (_cursorIndexOfDiscNo != -1) {
        _item.discNo = (int) (_cursor.getLong(_cursorIndexOfDiscNo));
      }
      if (_cursorIndexOfRating != -1) {
        _item.rating = (int) (_cursor.getLong(_cursorIndexOfRating));
      }
      if (_cursorIndexOfAlbumArtist != -1) {
        _item.albumArtist = cursor.getString(_cursorIndexOfAlbumArtist);
      }
      if (_cursorIndexOfPlayCount != -1) {
        _item.playCount = (int) (_cursor.getLong(_cursorIndexOfPlayCount));
      }
      if (_cursorIndexOfYear_1 != -1) {
        _item.year = (int) (_cursor.getLong(_cursorIndexOfYear_1));
      }
      if (_cursorIndexOfGenreId != -1) {
        _item.genreId = (int) (_cursor.getLong(_cursorIndexOfGenreId));
      }
      if (_cursorIndexOfComposer != -1) {
        final String _tmpComposer;
        if (_cursor.isNull(_cursorIndexOfComposer)) {
          _tmpComposer = null;
        } else {
          _tmpComposer = cursor.getString(_cursorIndexOfComposer);
        }
        _item.composer = _tmpComposer;
      }
      if (_cursorIndexOfAddedDate != -1) {
        // Date columns pass a boxed Long to ResourceEncoder.longToDate, which receives null for a
        // SQL NULL rather than 0.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfAddedDate);
        }
        _item.addedDate = ResourceEncoder.longToDate(_tmp);
      }
      if (_cursorIndexOfModifiedDate != -1) {
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfModifiedDate);
        }
        _item.modifiedDate = ResourceEncoder.longToDate(_tmp_1);
      }
      if (_cursorIndexOfLastPlayed != -1) {
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastPlayed)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastPlayed);
        }
        _item.lastPlayed = ResourceEncoder.longToDate(_tmp_2);
      }
      if (_cursorIndexOfSampleRate != -1) {
        // The bookmark columns are copied into sampleRate (narrowed to int) and fileSize (kept as
        // a long).
        _item.sampleRate = (int) (_cursor.getLong(_cursorIndexOfSampleRate));
      }
      if (_cursorIndexOfFileSize != -1) {
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
      }
      if (_cursorIndexOfComment != -1) {
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = cursor.getString(_cursorIndexOfComment);
        }
        _item.comment = _tmpComment;
      }
      if (_cursorIndexOfDurationMs != -1) {
        // album_id is kept as a full long in durationMs.
        _item.durationMs = _cursor.getLong(_cursorIndexOfDurationMs);
      }
      // Each item is added only after all its fields are set, and the list keeps the cursor's row
      // order.
      _result.add(_item);
    }
    return _result;
  }
}
