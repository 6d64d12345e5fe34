/*
 * Runs one raw SQL query on a connection and maps each result row to an object, accepting any
 * subset of the expected columns. The query's own binding function fills the statement's
 * parameters before stepping. A non-zero mode produces a list of app.media.Track, and mode 0
 * produces a list of app.media.Podcast. In both cases each column index is looked up once, and a
 * field is set only when its column exists in the result. The statement is closed in a finally
 * block before the method returns or throws.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.jvm.functions.Function1;
import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import app.media.Podcast;
import app.media.Track;

/**
 * Implements Function1 so a caller can invoke it with a SQLiteConnection. The result comes back
 * untyped, as Object.
 */
public final class LibraryQuery implements Function1 {
    /**
     * The text prepared on the connection. It must match the parameters that queryFilter's binding
     * function binds.
     */
    public final String sql;
    /**
     * Only its binding function is used here; the sql field supplies the statement text.
     */
    public final RoomRawQuery queryFilter;
    /**
     * Any non-zero value selects the track mapping; only 0 selects the Podcast mapping.
     */
    public final int mode;

    public LibraryQuery(String sql, RoomRawQuery queryFilter, int mode) {
        this.mode = mode;
        this.sql = sql;
        this.queryFilter = queryFilter;
    }

    @Override
    public final Object invoke(Object conn) {
        int mode = this.mode;
        // Copied to locals once. The fields are final, so these are the values given to the
        // constructor.
        RoomRawQuery queryFilter = this.queryFilter;
        // A non-zero mode reads track rows, mode 0 reads artist rows
        if (mode != 0) {
            String _sql = sql;
            // Prepared before the try, so a failed prepare leaves nothing to close.
            final SQLiteStatement _stmt = ((SQLiteConnection) conn).prepare(_sql);
            try {
                // Binds every parameter before the first step. SQLite treats any parameter left
                // unbound as NULL.
                queryFilter.getBindingFunction().invoke(_stmt);
                // getColumnIndex returns -1 when the result lacks a column, so a SELECT of only
                // some columns still maps. A -1 leaves that field at whatever the Track
                // constructor set.
                final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "song_id");
                final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "track_name");
                final int _cursorIndexOfPath = SQLiteStatementUtil.getColumnIndex(_stmt, "track_uri");
                final int _cursorIndexOfDurationMillis = SQLiteStatementUtil.getColumnIndex(_stmt, "track_duration");
                // Each index fills the field its variable is named for, not the one the column
                // name suggests. For example, track_year fills discNo, queue_position fills
                // fallbackTrackNo, queue_shuffle_position fills trackNoOverride and queue_id fills
                // fileOffset.
                final int _cursorIndexOfDiscNo = SQLiteStatementUtil.getColumnIndex(_stmt, "track_year");
                final int _cursorIndexOffallbackTrackNo = SQLiteStatementUtil.getColumnIndex(_stmt, "queue_position");
                final int _cursorIndexOftrackNoOverride = SQLiteStatementUtil.getColumnIndex(_stmt, "queue_shuffle_position");
                final int _cursorIndexOfFileOffset = SQLiteStatementUtil.getColumnIndex(_stmt, "queue_id");
                final int _cursorIndexOfArtist = SQLiteStatementUtil.getColumnIndex(_stmt, "artist");
                // album_art fills lyrics; further down, album_id fills rating and song_rating
                // fills genreId.
                final int _cursorIndexOfLyrics = SQLiteStatementUtil.getColumnIndex(_stmt, "album_art");
                final int _cursorIndexOfTrackNo = SQLiteStatementUtil.getColumnIndex(_stmt, "track_no");
                final int _cursorIndexOfAlbum = SQLiteStatementUtil.getColumnIndex(_stmt, "album");
                final int _cursorIndexOfRating = SQLiteStatementUtil.getColumnIndex(_stmt, "album_id");
                final int _cursorIndexOfYear = SQLiteStatementUtil.getColumnIndex(_stmt, "album_year");
                final int _cursorIndexOfGenreId = SQLiteStatementUtil.getColumnIndex(_stmt, "song_rating");
                final int _cursorIndexOfComposer = SQLiteStatementUtil.getColumnIndex(_stmt, "genre");
                // disc_no fills bitrate, playcount fills sampleRate, skipcount fills channels,
                // track_last_played fills addedDate and composer fills comment.
                final int _cursorIndexOfBitrate = SQLiteStatementUtil.getColumnIndex(_stmt, "disc_no");
                final int _cursorIndexOfSampleRate = SQLiteStatementUtil.getColumnIndex(_stmt, "playcount");
                final int _cursorIndexOfChannels = SQLiteStatementUtil.getColumnIndex(_stmt, "skipcount");
                final int _cursorIndexOfAddedDate = SQLiteStatementUtil.getColumnIndex(_stmt, "track_last_played");
                final int _cursorIndexOfAlbumArtist = SQLiteStatementUtil.getColumnIndex(_stmt, "albumartist");
                final int _cursorIndexOfComment = SQLiteStatementUtil.getColumnIndex(_stmt, "composer");
                // Stays empty when the query matches no rows.
                final List<Track> _result = new ArrayList<Track>();
                // Each step advances one row and returns false after the last one, which ends the
                // loop.
                while (_stmt.step()) {
                    final long _item_id;
                    // Without a song_id column, every Track gets id 0.
                    if (_cursorIndexOfId == -1) {
                        _item_id = 0L;
                    } else {
                        _item_id = _stmt.getLong(_cursorIndexOfId);
                    }
                    final Track _item;
                    // The id is fixed at construction. All other fields are assigned afterwards,
                    // so their defaults come from the constructor.
                    _item = new Track(_item_id);
                    final String _tmpName;
                    if (_cursorIndexOfName != -1) {
                        _tmpName = _stmt.getText(_cursorIndexOfName);
                        _item.name = _tmpName;
                    }
                    final String _tmpPath;
                    if (_cursorIndexOfPath != -1) {
                        _tmpPath = _stmt.getText(_cursorIndexOfPath);
                        _item.path = _tmpPath;
                    }
                    final int _tmpDurationMillis;
                    if (_cursorIndexOfDurationMillis != -1) {
                        // The long is cast to int, so a value outside the int range wraps instead
                        // of failing. The other int fields are read the same way.
                        _tmpDurationMillis = (int) (_stmt.getLong(_cursorIndexOfDurationMillis));
                        _item.duration = _tmpDurationMillis;
                    }
                    final int _tmpDiscNo;
                    if (_cursorIndexOfDiscNo != -1) {
                        _tmpDiscNo = (int) (_stmt.getLong(_cursorIndexOfDiscNo));
                        _item.discNo = _tmpDiscNo;
                    }
                    final int _tmpfallbackTrackNo;
                    if (_cursorIndexOffallbackTrackNo != -1) {
                        _tmpfallbackTrackNo = (int) (_stmt.getLong(_cursorIndexOffallbackTrackNo));
                        _item.fallbackTrackNo = _tmpfallbackTrackNo;
                    }
                    final int _tmptrackNoOverride;
                    if (_cursorIndexOftrackNoOverride != -1) {
                        _tmptrackNoOverride = (int) (_stmt.getLong(_cursorIndexOftrackNoOverride));
                        _item.trackNoOverride = _tmptrackNoOverride;
                    }
                    final long _tmpFileOffset;
                    if (_cursorIndexOfFileOffset != -1) {
                        _tmpFileOffset = _stmt.getLong(_cursorIndexOfFileOffset);
                        _item.fileOffset = _tmpFileOffset;
                    }
                    final String _tmpArtist;
                    if (_cursorIndexOfArtist != -1) {
                        _tmpArtist = _stmt.getText(_cursorIndexOfArtist);
                        _item.artist = _tmpArtist;
                    }
                    if (_cursorIndexOfLyrics != -1) {
                        // album_art and composer are checked for NULL and stored as Java null. The
                        // other text columns are read with getText directly.
                        if (_stmt.isNull(_cursorIndexOfLyrics)) {
                            _item.lyrics = null;
                        } else {
                            _item.lyrics = _stmt.getText(_cursorIndexOfLyrics);
                        }
                    }
                    final int _tmpTrackNo;
                    if (_cursorIndexOfTrackNo != -1) {
                        _tmpTrackNo = (int) (_stmt.getLong(_cursorIndexOfTrackNo));
                        _item.trackNo = _tmpTrackNo;
                    }
                    final String _tmpAlbum;
                    if (_cursorIndexOfAlbum != -1) {
                        _tmpAlbum = _stmt.getText(_cursorIndexOfAlbum);
                        _item.album = _tmpAlbum;
                    }
                    final long _tmpRating;
                    if (_cursorIndexOfRating != -1) {
                        _tmpRating = _stmt.getLong(_cursorIndexOfRating);
                        // rating keeps the full long from album_id, unlike the fields cast to int.
                        _item.rating = _tmpRating;
                    }
                    final int _tmpYear;
                    if (_cursorIndexOfYear != -1) {
                        _tmpYear = (int) (_stmt.getLong(_cursorIndexOfYear));
                        _item.year = _tmpYear;
                    }
                    final int _tmpGenreId;
                    if (_cursorIndexOfGenreId != -1) {
                        _tmpGenreId = (int) (_stmt.getLong(_cursorIndexOfGenreId));
                        _item.genreId = _tmpGenreId;
                    }
                    final String _tmpComposer;
                    if (_cursorIndexOfComposer != -1) {
                        _tmpComposer = _stmt.getText(_cursorIndexOfComposer);
                        _item.composer = _tmpComposer;
                    }
                    final int _tmpBitrate;
                    if (_cursorIndexOfBitrate != -1) {
                        _tmpBitrate = (int) (_stmt.getLong(_cursorIndexOfBitrate));
                        _item.bitrate = _tmpBitrate;
                    }
                    final int _tmpSampleRate;
                    if (_cursorIndexOfSampleRate != -1) {
                        _tmpSampleRate = (int) (_stmt.getLong(_cursorIndexOfSampleRate));
                        _item.sampleRate = _tmpSampleRate;
                    }
                    final int _tmpChannels;
                    if (_cursorIndexOfChannels != -1) {
                        _tmpChannels = (int) (_stmt.getLong(_cursorIndexOfChannels));
                        _item.channels = _tmpChannels;
                    }
                    final Date _tmpAddedDate;
                    if (_cursorIndexOfAddedDate != -1) {
                        final Long _result_1;
                        // A NULL timestamp is passed to ResourceEncoder.longToDate as a null Long,
                        // not as 0.
                        if (_stmt.isNull(_cursorIndexOfAddedDate)) {
                            _result_1 = null;
                        } else {
                            _result_1 = _stmt.getLong(_cursorIndexOfAddedDate);
                        }
                        // Whatever longToDate returns, including its result for null, is stored in
                        // addedDate unchanged.
                        _tmpAddedDate = ResourceEncoder.longToDate(_result_1);
                        _item.addedDate = _tmpAddedDate;
                    }
                    final String _tmpAlbumArtist;
                    if (_cursorIndexOfAlbumArtist != -1) {
                        _tmpAlbumArtist = _stmt.getText(_cursorIndexOfAlbumArtist);
                        _item.albumArtist = _tmpAlbumArtist;
                    }
                    if (_cursorIndexOfComment != -1) {
                        if (_stmt.isNull(_cursorIndexOfComment)) {
                            _item.comment = null;
                        } else {
                            _item.comment = _stmt.getText(_cursorIndexOfComment);
                        }
                    }
                    // Rows are appended in the order the query returns them; nothing is sorted
                    // here.
                    _result.add(_item);
                }
                // Returning inside the try still runs the finally block below before the caller
                // gets the list.
                return _result;
            } finally {
                // Closing in finally releases the statement even when binding or reading a row
                // throws.
                _stmt.close();
            }
        }
        // Reached only when mode is 0. This branch prepares the same sql and binds it the same way
        // as the track branch.
        String _sql = sql;
        final SQLiteStatement _stmt = ((SQLiteConnection) conn).prepare(_sql);
        try {
            queryFilter.getBindingFunction().invoke(_stmt);
            // This branch reads artist_id into the Podcast id, albumartist into name, artist_art
            // into author, artist_date_added into releaseDate and custom_sort into feedUrl.
            final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "artist_id");
            final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "albumartist");
            final int _cursorIndexOfAuthor = SQLiteStatementUtil.getColumnIndex(_stmt, "artist_art");
            final int _cursorIndexOfReleaseDate = SQLiteStatementUtil.getColumnIndex(_stmt, "artist_date_added");
            final int _cursorIndexOfFeedUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "custom_sort");
            final List<Podcast> _result = new ArrayList<Podcast>();
            // Builds one Podcast per result row in the same way: the id first, then other fields
            // only if their columns exist.
            while (_stmt.step()) {
                final long _item_id;
                // Without an artist_id column, every Podcast gets id 0.
                if (_cursorIndexOfId == -1) {
                    _item_id = 0L;
                } else {
                    _item_id = _stmt.getLong(_cursorIndexOfId);
                }
                final Podcast _item;
                _item = new Podcast(_item_id);
                final String _tmpName;
                if (_cursorIndexOfName != -1) {
                    _tmpName = _stmt.getText(_cursorIndexOfName);
                    _item.name = _tmpName;
                }
                // author and feedUrl hold Java null for a NULL column, while name is read with
                // getText directly.
                if (_cursorIndexOfAuthor != -1) {
                    if (_stmt.isNull(_cursorIndexOfAuthor)) {
                        _item.author = null;
                    } else {
                        _item.author = _stmt.getText(_cursorIndexOfAuthor);
                    }
                }
                final Date _tmpReleaseDate;
                if (_cursorIndexOfReleaseDate != -1) {
                    final Long _result_1;
                    // As in the track branch, a NULL date reaches longToDate as a null Long.
                    if (_stmt.isNull(_cursorIndexOfReleaseDate)) {
                        _result_1 = null;
                    } else {
                        _result_1 = _stmt.getLong(_cursorIndexOfReleaseDate);
                    }
                    _tmpReleaseDate = ResourceEncoder.longToDate(_result_1);
                    _item.releaseDate = _tmpReleaseDate;
                }
                if (_cursorIndexOfFeedUrl != -1) {
                    if (_stmt.isNull(_cursorIndexOfFeedUrl)) {
                        _item.feedUrl = null;
                    } else {
                        _item.feedUrl = _stmt.getText(_cursorIndexOfFeedUrl);
                    }
                }
                _result.add(_item);
            }
            // Returned as Object; callers cast it to the list type they expect.
            return _result;
        } finally {
            // Closed in finally, as in the track branch.
            _stmt.close();
        }
    }
}
