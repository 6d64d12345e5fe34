/*
 * A paging source that turns each cursor page LimitOffsetDataSource fetches for the wrapped query
 * into objects. Mode 0 builds Playlist objects from the playlist_file columns, and any other mode
 * builds Track objects from the track and queue columns. Column indexes are looked up once per
 * page before the row loop. Every column is optional: an index of -1 skips that field, and a
 * missing id column gives 0. The source and its list are raw types, so callers get Playlist or
 * Track lists depending on the mode.
 */
package app.library.dao;

import android.database.Cursor;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.norrolix.ResourceEncoder;
import app.media.Playlist;
import app.media.Track;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import androidx.room.RoomDatabase;

public final class TrackOrPlaylistListLoader extends LimitOffsetDataSource {
    public final int mode;
  /**
   * The mode is fixed per loader. A factory must make a new loader to switch between playlist and
   * track rows.
   */
  public TrackOrPlaylistListLoader(RoomDatabase __db, SupportSQLiteQuery query, String[] tableNames,int mode) {
      super(__db, query, tableNames);
      this.mode=mode;
  }

  @Override
  protected List convertRows(final Cursor _cursor) {
    // mode 0 maps playlist files, any other mode maps tracks
    switch (mode){
        // The default label comes first, but Java still sends mode 0 to case 0. Every other value,
        // negative ones included, runs this track branch.
        default:
            // Each index is looked up once per page, not once per row, and is -1 when the query
            // does not return that column.
            final int _cursorIndexOfSongId = CursorUtil.getColumnIndex(_cursor, "song_id");
            final int _cursorIndexOfTrackName = CursorUtil.getColumnIndex(_cursor, "track_name");
            final int _cursorIndexOfTrackUri = CursorUtil.getColumnIndex(_cursor, "track_uri");
            final int _cursorIndexOfTrackDuration = CursorUtil.getColumnIndex(_cursor, "track_duration");
            final int _cursorIndexTrackYear = CursorUtil.getColumnIndex(_cursor, "track_year");
            final int _cursorIndexQueuePosition = CursorUtil.getColumnIndex(_cursor, "queue_position");
            final int _cursorIndexQueueShufflePosition = CursorUtil.getColumnIndex(_cursor, "queue_shuffle_position");
            final int _cursorIndexQueueId = CursorUtil.getColumnIndex(_cursor, "queue_id");
            final int _cursorIndexOfTrackArtist = CursorUtil.getColumnIndex(_cursor, "artist");
            final int _cursorIndexOfTrackAlbumArt = CursorUtil.getColumnIndex(_cursor, "album_art");
            final int _cursorIndexOfTrackNumber = CursorUtil.getColumnIndex(_cursor, "track_no");
            final int _cursorIndexOfTrackAlbum = CursorUtil.getColumnIndex(_cursor, "album");
            final int _cursorIndexOfTrackAlbumId = CursorUtil.getColumnIndex(_cursor, "album_id");
            final int _cursorIndexOfTrackAlbumYear = CursorUtil.getColumnIndex(_cursor, "album_year");
            final int _cursorIndexOfTrackRating = CursorUtil.getColumnIndex(_cursor, "song_rating");
            final int _cursorIndexOfTrackGenre = CursorUtil.getColumnIndex(_cursor, "genre");
            final int _cursorIndexOfTrackDiscNumber = CursorUtil.getColumnIndex(_cursor, "disc_no");
            final int _cursorIndexOfTrackPlaycount = CursorUtil.getColumnIndex(_cursor, "playcount");
            final int _cursorIndexOfTrackSkipcount = CursorUtil.getColumnIndex(_cursor, "skipcount");
            final int _cursorIndexOfTrackLastPlayed = CursorUtil.getColumnIndex(_cursor, "track_last_played");
            final int _cursorIndexTrackAlbumArtist = CursorUtil.getColumnIndex(_cursor, "albumartist");
            final int _cursorIndexTrackComment = CursorUtil.getColumnIndex(_cursor, "composer");

            final List<Track> _result;
            _result = new ArrayList<Track>();
            Track _item;
            while (_cursor.moveToNext()) {
                final long _tmpId;
                // With no song_id column every Track gets id 0, so ids in the page can repeat.
                _tmpId = _cursorIndexOfSongId == -1 ? 0 : _cursor.getLong(_cursorIndexOfSongId);
                _item = new Track(_tmpId);
                if (_cursorIndexOfTrackName != -1) {
                    final String _tmpName;
                    _tmpName = _cursor.getString(_cursorIndexOfTrackName);
                    _item.name = _tmpName;
                }
                if (_cursorIndexOfTrackUri != -1) {
                    final String _tmpUri;
                    _tmpUri = _cursor.getString(_cursorIndexOfTrackUri);
                    _item.path = _tmpUri;
                }
                if (_cursorIndexOfTrackDuration != -1) {
                    final int _tmpDuration;
                    // getLong is narrowed to int, which keeps only the low 32 bits. A duration of
                    // 4294967297 becomes 1, and very large values can turn negative.
                    _tmpDuration = (int)_cursor.getLong(_cursorIndexOfTrackDuration);
                    _item.duration = _tmpDuration;
                }
                if (_cursorIndexTrackYear != -1) {
                    final int _tmpYear;
                    _tmpYear = (int)_cursor.getLong(_cursorIndexTrackYear);
                    _item.discNo = _tmpYear;
                }
                if (_cursorIndexQueuePosition != -1) {
                    final int _tmpPosition;
                    // The same int narrowing applies here and to every other int field below.
                    _tmpPosition = (int)_cursor.getLong(_cursorIndexQueuePosition);
                    _item.fallbackTrackNo = _tmpPosition;
                }
                if (_cursorIndexQueueShufflePosition != -1) {
                    final int _tmpShufflePosition;
                    _tmpShufflePosition = (int)_cursor.getLong(_cursorIndexQueueShufflePosition);
                    _item.trackNoOverride = _tmpShufflePosition;
                }
                if (_cursorIndexQueueId != -1) {
                    final long _tmpQueueId;
                    // queue_id is kept as a full long, with no narrowing.
                    _tmpQueueId = _cursor.getLong(_cursorIndexQueueId);
                    _item.fileOffset = _tmpQueueId;
                }
                if (_cursorIndexOfTrackArtist != -1) {
                    final String _tmpArtist;
                    _tmpArtist = _cursor.getString(_cursorIndexOfTrackArtist);
                    _item.artist = _tmpArtist;
                }
                if (_cursorIndexOfTrackAlbumArt != -1) {
                    final String _tmpAlbumArt;
                    // This column is checked for NULL before reading, so a NULL stays null instead
                    // of depending on what getString returns for NULL.
                    if (_cursor.isNull(_cursorIndexOfTrackAlbumArt)) {
                        _tmpAlbumArt = null;
                    } else {
                        _tmpAlbumArt = _cursor.getString(_cursorIndexOfTrackAlbumArt);
                    }
                    _item.lyrics = _tmpAlbumArt;
                }
                if (_cursorIndexOfTrackNumber != -1) {
                    final int _tmpTrack;
                    _tmpTrack = (int)_cursor.getLong(_cursorIndexOfTrackNumber);
                    _item.trackNo = _tmpTrack;
                }
                if (_cursorIndexOfTrackAlbum != -1) {
                    final String _tmpAlbum;
                    _tmpAlbum = _cursor.getString(_cursorIndexOfTrackAlbum);
                    _item.album = _tmpAlbum;
                }
                if (_cursorIndexOfTrackAlbumId != -1) {
                    final long _tmpAlbumId;
                    // album_id is kept as a full long, with no narrowing.
                    _tmpAlbumId = _cursor.getLong(_cursorIndexOfTrackAlbumId);
                    _item.rating = _tmpAlbumId;
                }
                if (_cursorIndexOfTrackAlbumYear != -1) {
                    final int _tmpAlbumYear;
                    _tmpAlbumYear = (int)_cursor.getLong(_cursorIndexOfTrackAlbumYear);
                    _item.year = _tmpAlbumYear;
                }
                if (_cursorIndexOfTrackRating != -1) {
                    final int _tmpSongGenreId;
                    _tmpSongGenreId = (int)_cursor.getLong(_cursorIndexOfTrackRating);
                    _item.genreId = _tmpSongGenreId;
                }
                if (_cursorIndexOfTrackGenre != -1) {
                    final String _tmpGenre;
                    _tmpGenre = _cursor.getString(_cursorIndexOfTrackGenre);
                    _item.composer = _tmpGenre;
                }
                if (_cursorIndexOfTrackDiscNumber != -1) {
                    final int _tmpDiscNumber;
                    _tmpDiscNumber = (int)_cursor.getLong(_cursorIndexOfTrackDiscNumber);
                    _item.bitrate = _tmpDiscNumber;
                }
                if (_cursorIndexOfTrackPlaycount != -1) {
                    final int _tmpPlaycount;
                    _tmpPlaycount = (int)_cursor.getLong(_cursorIndexOfTrackPlaycount);
                    _item.sampleRate = _tmpPlaycount;
                }
                if (_cursorIndexOfTrackSkipcount != -1) {
                    final int _tmpSkipcount;
                    _tmpSkipcount = (int)_cursor.getLong(_cursorIndexOfTrackSkipcount);
                    _item.channels = _tmpSkipcount;
                }
                if (_cursorIndexOfTrackLastPlayed != -1) {
                    final Date _tmpAddedDate;
                    final Long _tmp;
                    // A NULL timestamp reaches longToDate as a null Long instead of a number read
                    // with getLong.
                    if (_cursor.isNull(_cursorIndexOfTrackLastPlayed)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfTrackLastPlayed);
                    }
                    _tmpAddedDate = ResourceEncoder.longToDate(_tmp);

                   _item.addedDate = _tmpAddedDate;
                }
                if (_cursorIndexTrackAlbumArtist != -1) {
                    final String _tmpAlbumArtist;
                    _tmpAlbumArtist = _cursor.getString(_cursorIndexTrackAlbumArtist);
                   _item.albumArtist = _tmpAlbumArtist;
                }
                if (_cursorIndexTrackComment != -1) {
                    final String _tmpComment;
                   // Like album_art, this column is read only after a NULL check, so a NULL keeps
                   // the field null.
                   if (_cursor.isNull(_cursorIndexTrackComment)) {
                        _tmpComment = null;
                    } else {
                        _tmpComment = _cursor.getString(_cursorIndexTrackComment);
                    }
                    _item.comment = _tmpComment;
                }
                _result.add(_item);
            }

            // The list holds one Track per cursor row in cursor order, and it is empty when the
            // page has no rows.
            return _result;
        case 0:
            // Mode 0 reads the same three playlist_file columns as
            // PlaylistFileDaoImpl.readPlaylist, so paged and non-paged playlist lists are filled
            // alike.
            final int _cursorIndexId = CursorUtil.getColumnIndex(_cursor, "playlist_file_id");
            final int _cursorIndexDisplayName = CursorUtil.getColumnIndex(_cursor, "playlist_file_display_name");
            final int _cursorIndexUri = CursorUtil.getColumnIndex(_cursor, "playlist_file_uri");
            final List<Playlist> _result2 = new ArrayList<Playlist>();
            while (_cursor.moveToNext()) {
                final long _tempId;
                // Without a playlist_file_id column, every Playlist gets id 0.
                _tempId = _cursorIndexId == -1 ? 0L : _cursor.getLong(_cursorIndexId);
                final Playlist _item2 = new Playlist(_tempId);
                if (_cursorIndexDisplayName != -1) {
                    final String _tempName;
                    _tempName = _cursor.getString(_cursorIndexDisplayName);
                    _item2.name=_tempName;
                }
                if (_cursorIndexUri != -1) {
                    final String _tempPath;
                    _tempPath = _cursor.getString(_cursorIndexUri);
                    _item2.description=_tempPath;
                }
                _result2.add(_item2);
            }
            return _result2;
    }
  }
}
