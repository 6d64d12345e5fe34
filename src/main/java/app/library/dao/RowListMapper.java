/*
 * Turns the rows of one prepared SQL statement into a list of model objects whose kind is chosen
 * by mode. Mode 0 builds Release items from album columns, mode 1 builds Episode items from artist
 * columns, mode 2 builds Track items that also carry queue columns, and any other value builds
 * Track2 items. Each branch prepares the statement on the given connection, binds its arguments
 * through the raw query's binding function, resolves every column index by name once, steps
 * through all rows, and closes the statement in a finally block. A column missing from the result
 * leaves its field as the constructor set it.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import app.functions.Callback;
import app.norrolix.ResourceEncoder;
import app.media.Episode;
import app.media.Release;
import app.media.Track;
import app.media.Track2;
import androidx.room.RoomRawQuery;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import java.util.ArrayList;
import java.util.Date;

public final class RowListMapper implements Callback {
    /**
     * Fixed at construction, so every call on one mapper builds the same model type.
     */
    public final int mode;
    /**
     * sql is prepared again on every invoke call; callback only supplies the binding function that
     * fills in its arguments.
     */
    public final String sql;
    public final RoomRawQuery callback;

    public RowListMapper(String sql, RoomRawQuery callback, int mode) {
        this.mode = mode;
        this.sql = sql;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object database) {
        // default is written before cases 2 and 1, but it is taken only when no case label
        // matches, so modes 1 and 2 still reach their own branches. Every branch returns from
        // inside its try, so none falls through into the next.
        switch (this.mode) {
            case 0:
                // database must be an SQLiteConnection; any other object makes this cast throw
                // before a statement exists.
                SQLiteConnection db = (SQLiteConnection) database;

                // Prepared outside the try, so a failed prepare leaves nothing for the finally to
                // close.
                SQLiteStatement cursor = db.prepare(sql);

                // Arguments must be bound before the first step; the finally below still closes
                // the statement.
                try {
                    // Bind the query arguments
                    callback.getBindingFunction().invoke(cursor);

                    // Resolve column indices by name
                    int colAlbumId = SQLiteStatementUtil.getColumnIndex(cursor, "album_id");
                    // getColumnIndex yields -1 for a column the query does not select, and each -1
                    // makes the loop skip that field. The indices are resolved once here, so each
                    // row costs only the reads.
                    int colAlbum = SQLiteStatementUtil.getColumnIndex(cursor, "album");
                    int colAlbumSort = SQLiteStatementUtil.getColumnIndex(cursor, "album_sort");
                    int colArtist = SQLiteStatementUtil.getColumnIndex(cursor, "artist");
                    int colAlbumArtist = SQLiteStatementUtil.getColumnIndex(cursor, "albumartist");
                    int colAlbumArt = SQLiteStatementUtil.getColumnIndex(cursor, "album_art");
                    int colAlbumYear = SQLiteStatementUtil.getColumnIndex(cursor, "album_year");
                    int colAlbumDateAdded = SQLiteStatementUtil.getColumnIndex(cursor, "album_date_added");
                    int colCustomSort = SQLiteStatementUtil.getColumnIndex(cursor, "custom_sort");

                    ArrayList<Release> resultList = new ArrayList<>();

                    // Iterate through the result set
                    while (cursor.step()) {
                        // 1. Read the ID and create the model with it
                        long id;
                        // With no album_id column, every Release gets id 0, so all rows of that
                        // result share one id.
                        if (colAlbumId == -1) {
                            id = 0L;
                        } else {
                            id = cursor.getLong(colAlbumId);
                        }
                        Release model = new Release(id);

                        // 2. Map Strings (Name, Sort)
                        if (colAlbum != -1) {
                            // album and album_sort are read with getText without an isNull check.
                            // artist, albumartist and album_art below check isNull first and set
                            // their field to null explicitly.
                            model.name = cursor.getText(colAlbum);
                        }

                        if (colAlbumSort != -1) {
                            model.sortName = cursor.getText(colAlbumSort);
                        }

                        // 3. Map Nullable Strings (Artist, AlbumArtist, ArtPath)
                        if (colArtist != -1) {
                            if (cursor.isNull(colArtist)) {
                                model.subtitle = null;
                            } else {
                                model.subtitle = cursor.getText(colArtist);
                            }
                        }

                        if (colAlbumArtist != -1) {
                            if (cursor.isNull(colAlbumArtist)) {
                                model.artistName = null;
                            } else {
                                model.artistName = cursor.getText(colAlbumArtist);
                            }
                        }

                        if (colAlbumArt != -1) {
                            if (cursor.isNull(colAlbumArt)) {
                                model.coverUrl = null;
                            } else {
                                model.coverUrl = cursor.getText(colAlbumArt);
                            }
                        }

                        // 4. Map Integers
                        if (colAlbumYear != -1) {
                            // getLong is cast to int, which keeps only the low 32 bits; a year
                            // such as 1999 passes through unchanged.
                            model.year = (int) cursor.getLong(colAlbumYear);
                        }

                        // 5. Handle Date Conversion (Long -> Date); a null timestamp stays null
                        if (colAlbumDateAdded != -1) {
                            // A boxed Long lets a NULL column stay null instead of reading as 0,
                            // which is what SQLite gives getLong for NULL. Without this, a missing
                            // date could not be told apart from a timestamp of zero.
                            Long timestamp;
                            if (cursor.isNull(colAlbumDateAdded)) {
                                timestamp = null;
                            } else {
                                timestamp = cursor.getLong(colAlbumDateAdded);
                            }
                            Date dateAdded = ResourceEncoder.longToDate(timestamp);
                            model.releaseDate = dateAdded;
                        }

                        // 6. Additional Strings
                        if (colCustomSort != -1) {
                            if (cursor.isNull(colCustomSort)) {
                                // The custom_sort column is stored in label.
                                model.label = null;
                            } else {
                                model.label = cursor.getText(colCustomSort);
                            }
                        }

                        // One model is added per row, in the order the SQL returns them; an empty
                        // result gives an empty list.
                        resultList.add(model);
                    }

                    // The finally block still runs after this return, so the statement is closed
                    // before the list reaches the caller.
                    return resultList;

                } finally {
                    // Always close the statement
                    cursor.close();
                }
            // Any mode other than 0, 1 or 2 lands here. db and cursor are declared in case 0 but
            // share the switch block's scope, so this branch assigns them without a type. Only one
            // branch runs per call, so they carry nothing over from case 0.
            default:
                db = (SQLiteConnection) database;
                cursor = db.prepare(sql);
                try {
                    callback.getBindingFunction().invoke(cursor);

                    // There are twenty-three lookups, each -1 when the query lacks that column.
                    int songIdIndex = SQLiteStatementUtil.getColumnIndex(cursor, "song_id");
                    int trackNameIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_name");
                    int trackNoIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_no");
                    int trackUriIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_uri");
                    int trackDurationIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_duration");
                    int trackYearIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_year");
                    int artistIndex = SQLiteStatementUtil.getColumnIndex(cursor, "artist");
                    int albumArtIndex = SQLiteStatementUtil.getColumnIndex(cursor, "album_art");
                    int albumIndex = SQLiteStatementUtil.getColumnIndex(cursor, "album");
                    int albumYearIndex = SQLiteStatementUtil.getColumnIndex(cursor, "album_year");
                    int songRatingIndex = SQLiteStatementUtil.getColumnIndex(cursor, "song_rating");
                    int genreIndex = SQLiteStatementUtil.getColumnIndex(cursor, "genre");
                    int discNoIndex = SQLiteStatementUtil.getColumnIndex(cursor, "disc_no");
                    int playCountIndex = SQLiteStatementUtil.getColumnIndex(cursor, "playcount");
                    int skipCountIndex = SQLiteStatementUtil.getColumnIndex(cursor, "skipcount");
                    int customSortIndex = SQLiteStatementUtil.getColumnIndex(cursor, "custom_sort");
                    int trackDateAddedIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_date_added");
                    int trackDateUpdatedIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_date_updated");
                    int trackLastPlayedIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_last_played");
                    int albumArtistIndex = SQLiteStatementUtil.getColumnIndex(cursor, "albumartist");
                    int composerIndex = SQLiteStatementUtil.getColumnIndex(cursor, "composer");
                    int albumIdIndex = SQLiteStatementUtil.getColumnIndex(cursor, "album_id");
                    int artistIdIndex = SQLiteStatementUtil.getColumnIndex(cursor, "artist_id");

                    ArrayList<Track2> trackList = new ArrayList<>();
                    while (cursor.step()) {
                        long tId;
                        // With no song_id column, every Track2 gets id 0.
                        if (songIdIndex == -1) {
                            tId = 0L;
                        } else {
                            tId = cursor.getLong(songIdIndex);
                        }

                        Track2 trackModel = new Track2(tId);

                        if (trackNameIndex != -1) {
                            trackModel.name = cursor.getText(trackNameIndex);
                        }
                        // Integer columns are read with getLong and cast to int, keeping the low
                        // 32 bits; album_id and artist_id further down are kept as full longs.
                        if (trackNoIndex != -1) {
                            trackModel.trackNo = (int) cursor.getLong(trackNoIndex);
                        }
                        if (trackUriIndex != -1) {
                            trackModel.filePath = cursor.getText(trackUriIndex);
                        }
                        if (trackDurationIndex != -1) {
                            trackModel.duration = (int) cursor.getLong(trackDurationIndex);
                        }
                        // Column and field names differ in several pairs here: track_year into
                        // bitrate, album_year into playCount, genre into folder, disc_no into
                        // mediaType, playcount into sortOrder, skipcount into flags, custom_sort
                        // into genre, albumartist into sortAlbum, composer into sortArtist,
                        // album_id into lastUpdated and artist_id into lastChecked. Any change to
                        // a column or field has to keep these pairs as written.
                        if (trackYearIndex != -1) {
                            trackModel.bitrate = (int) cursor.getLong(trackYearIndex);
                        }
                        if (artistIndex != -1) {
                            trackModel.artist = cursor.getText(artistIndex);
                        }
                        if (albumArtIndex != -1) {
                            // album_art, custom_sort and composer are the nullable text columns in
                            // this branch, stored in albumArtist, genre and sortArtist. The other
                            // text columns are read with getText directly.
                            if (cursor.isNull(albumArtIndex)) {
                                trackModel.albumArtist = null;
                            } else {
                                trackModel.albumArtist = cursor.getText(albumArtIndex);
                            }
                        }
                        if (albumIndex != -1) {
                            trackModel.album = cursor.getText(albumIndex);
                        }
                        if (albumYearIndex != -1) {
                            trackModel.playCount = (int) cursor.getLong(albumYearIndex);
                        }
                        if (songRatingIndex != -1) {
                            trackModel.rating = (int) cursor.getLong(songRatingIndex);
                        }
                        if (genreIndex != -1) {
                            trackModel.folder = cursor.getText(genreIndex);
                        }
                        if (discNoIndex != -1) {
                            trackModel.mediaType = (int) cursor.getLong(discNoIndex);
                        }
                        if (playCountIndex != -1) {
                            trackModel.sortOrder = (int) cursor.getLong(playCountIndex);
                        }
                        if (skipCountIndex != -1) {
                            trackModel.flags = (int) cursor.getLong(skipCountIndex);
                        }
                        if (customSortIndex != -1) {
                            if (cursor.isNull(customSortIndex)) {
                                trackModel.genre = null;
                            } else {
                                trackModel.genre = cursor.getText(customSortIndex);
                            }
                        }
                        // track_date_added, track_date_updated and track_last_played are each
                        // boxed so NULL stays null, then converted through
                        // ResourceEncoder.longToDate into dateAdded, dateModified and lastPlayed.
                        if (trackDateAddedIndex != -1) {
                            Long dateAddedLong;
                            if (cursor.isNull(trackDateAddedIndex)) {
                                dateAddedLong = null;
                            } else {
                                dateAddedLong = cursor.getLong(trackDateAddedIndex);
                            }
                            trackModel.dateAdded = ResourceEncoder.longToDate(dateAddedLong);
                        }
                        if (trackDateUpdatedIndex != -1) {
                            Long dateUpdatedLong;
                            if (cursor.isNull(trackDateUpdatedIndex)) {
                                dateUpdatedLong = null;
                            } else {
                                dateUpdatedLong = cursor.getLong(trackDateUpdatedIndex);
                            }
                            trackModel.dateModified = ResourceEncoder.longToDate(dateUpdatedLong);
                        }
                        if (trackLastPlayedIndex != -1) {
                            Long lastPlayedLong;
                            if (cursor.isNull(trackLastPlayedIndex)) {
                                lastPlayedLong = null;
                            } else {
                                lastPlayedLong = cursor.getLong(trackLastPlayedIndex);
                            }
                            trackModel.lastPlayed = ResourceEncoder.longToDate(lastPlayedLong);
                        }
                        if (albumArtistIndex != -1) {
                            trackModel.sortAlbum = cursor.getText(albumArtistIndex);
                        }
                        if (composerIndex != -1) {
                            if (cursor.isNull(composerIndex)) {
                                trackModel.sortArtist = null;
                            } else {
                                trackModel.sortArtist = cursor.getText(composerIndex);
                            }
                        }
                        // Ids stay as full longs with no int cast.
                        if (albumIdIndex != -1) {
                            trackModel.lastUpdated = cursor.getLong(albumIdIndex);
                        }
                        if (artistIdIndex != -1) {
                            trackModel.lastChecked = cursor.getLong(artistIdIndex);
                        }

                        trackList.add(trackModel);
                    }
                    // The finally still closes the statement after this return.
                    return trackList;

                } finally {
                    cursor.close();
                }
            // Mode 2 reads the track columns plus three queue columns, and has no
            // track_date_added, track_date_updated, custom_sort or artist_id lookup.
            case 2:
                db = (SQLiteConnection) database;
                cursor = db.prepare(sql);
                try {
                    callback.getBindingFunction().invoke(cursor);

                    int songIdIndex = SQLiteStatementUtil.getColumnIndex(cursor, "song_id");
                    int trackNameIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_name");
                    int trackUriIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_uri");
                    int trackDurationIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_duration");
                    int trackYearIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_year");

                    // Queue columns
                    int queuePositionIndex = SQLiteStatementUtil.getColumnIndex(cursor, "queue_position");
                    // queue_position goes into fallbackTrackNo and queue_shuffle_position into
                    // trackNoOverride, both cast to int; queue_id goes into fileOffset as a long.
                    int queueShufflePositionIndex = SQLiteStatementUtil.getColumnIndex(cursor, "queue_shuffle_position");
                    int queueIdIndex = SQLiteStatementUtil.getColumnIndex(cursor, "queue_id");

                    int artistIndex = SQLiteStatementUtil.getColumnIndex(cursor, "artist");
                    int albumArtIndex = SQLiteStatementUtil.getColumnIndex(cursor, "album_art");
                    int trackNoIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_no");
                    int albumIndex = SQLiteStatementUtil.getColumnIndex(cursor, "album");
                    int albumIdIndex = SQLiteStatementUtil.getColumnIndex(cursor, "album_id");
                    int albumYearIndex = SQLiteStatementUtil.getColumnIndex(cursor, "album_year");
                    int songRatingIndex = SQLiteStatementUtil.getColumnIndex(cursor, "song_rating");
                    int genreIndex = SQLiteStatementUtil.getColumnIndex(cursor, "genre");
                    int discNoIndex = SQLiteStatementUtil.getColumnIndex(cursor, "disc_no");
                    int playCountIndex = SQLiteStatementUtil.getColumnIndex(cursor, "playcount");
                    int skipCountIndex = SQLiteStatementUtil.getColumnIndex(cursor, "skipcount");
                    int trackLastPlayedIndex = SQLiteStatementUtil.getColumnIndex(cursor, "track_last_played");
                    int albumArtistIndex = SQLiteStatementUtil.getColumnIndex(cursor, "albumartist");
                    int composerIndex = SQLiteStatementUtil.getColumnIndex(cursor, "composer");

                    ArrayList<Track> resultList = new ArrayList<>();
                    while (cursor.step()) {
                        long tId;
                        if (songIdIndex == -1) {
                            tId = 0L;
                        } else {
                            tId = cursor.getLong(songIdIndex);
                        }

                        // With no song_id column, every Track gets id 0.
                        Track trackModel = new Track(tId);

                        if (trackNameIndex != -1) {
                            trackModel.name = cursor.getText(trackNameIndex);
                        }
                        if (trackUriIndex != -1) {
                            trackModel.path = cursor.getText(trackUriIndex);
                        }
                        if (trackDurationIndex != -1) {
                            trackModel.duration = (int) cursor.getLong(trackDurationIndex);
                        }
                        if (trackYearIndex != -1) {
                            // Further pairs in this branch: track_year into discNo, album_art into
                            // lyrics, album_id into rating as a long, album_year into year,
                            // song_rating into genreId, genre into composer, disc_no into bitrate,
                            // playcount into sampleRate, skipcount into channels, albumartist into
                            // albumArtist and composer into comment. Only album_art and composer
                            // check isNull; the other text columns are read directly.
                            trackModel.discNo = (int) cursor.getLong(trackYearIndex);
                        }
                        if (queuePositionIndex != -1) {
                            trackModel.fallbackTrackNo = (int) cursor.getLong(queuePositionIndex);
                        }
                        if (queueShufflePositionIndex != -1) {
                            trackModel.trackNoOverride = (int) cursor.getLong(queueShufflePositionIndex);
                        }
                        if (queueIdIndex != -1) {
                            trackModel.fileOffset = cursor.getLong(queueIdIndex);
                        }
                        if (artistIndex != -1) {
                            trackModel.artist = cursor.getText(artistIndex);
                        }
                        if (albumArtIndex != -1) {
                            if (cursor.isNull(albumArtIndex)) {
                                trackModel.lyrics = null;
                            } else {
                                trackModel.lyrics = cursor.getText(albumArtIndex);
                            }
                        }
                        if (trackNoIndex != -1) {
                            trackModel.trackNo = (int) cursor.getLong(trackNoIndex);
                        }
                        if (albumIndex != -1) {
                            trackModel.album = cursor.getText(albumIndex);
                        }
                        if (albumIdIndex != -1) {
                            // Kept as a full long, with no int cast.
                            trackModel.rating = cursor.getLong(albumIdIndex);
                        }
                        if (albumYearIndex != -1) {
                            trackModel.year = (int) cursor.getLong(albumYearIndex);
                        }
                        if (songRatingIndex != -1) {
                            trackModel.genreId = (int) cursor.getLong(songRatingIndex);
                        }
                        if (genreIndex != -1) {
                            trackModel.composer = cursor.getText(genreIndex);
                        }
                        if (discNoIndex != -1) {
                            trackModel.bitrate = (int) cursor.getLong(discNoIndex);
                        }
                        if (playCountIndex != -1) {
                            trackModel.sampleRate = (int) cursor.getLong(playCountIndex);
                        }
                        if (skipCountIndex != -1) {
                            trackModel.channels = (int) cursor.getLong(skipCountIndex);
                        }
                        // track_last_played is the only date column in this branch; it is
                        // converted through longToDate and stored in addedDate.
                        if (trackLastPlayedIndex != -1) {
                            Long lastPlayedLong;
                            if (cursor.isNull(trackLastPlayedIndex)) {
                                lastPlayedLong = null;
                            } else {
                                lastPlayedLong = cursor.getLong(trackLastPlayedIndex);
                            }
                            trackModel.addedDate = ResourceEncoder.longToDate(lastPlayedLong);
                        }
                        if (albumArtistIndex != -1) {
                            trackModel.albumArtist = cursor.getText(albumArtistIndex);
                        }
                        if (composerIndex != -1) {
                            if (cursor.isNull(composerIndex)) {
                                trackModel.comment = null;
                            } else {
                                trackModel.comment = cursor.getText(composerIndex);
                            }
                        }

                        resultList.add(trackModel);
                    }
                    // The finally still closes the statement after this return.
                    return resultList;

                } finally {
                    cursor.close();
                }
            // Mode 1 maps artist rows to Episode: artist_id is the id, artist the name, artist_art
            // goes into description, artist_date_added into date and custom_sort into mediaUrl.
            case 1:
                db = (SQLiteConnection) database;
                cursor = db.prepare(sql);
                try {
                    callback.getBindingFunction().invoke(cursor);

                    // Resolve column indices by name
                    int colId = SQLiteStatementUtil.getColumnIndex(cursor, "artist_id");
                    int colName = SQLiteStatementUtil.getColumnIndex(cursor, "artist");
                    int colArt = SQLiteStatementUtil.getColumnIndex(cursor, "artist_art");
                    int colDateAdded = SQLiteStatementUtil.getColumnIndex(cursor, "artist_date_added");
                    int colCustomSort = SQLiteStatementUtil.getColumnIndex(cursor, "custom_sort");

                    ArrayList<Episode> resultList = new ArrayList<>();

                    while (cursor.step()) {
                        // 1. Read the ID
                        long id;
                        // With no artist_id column, every Episode gets id 0.
                        if (colId == -1) {
                            id = 0L;
                        } else {
                            id = cursor.getLong(colId);
                        }

                        // 2. Initialize Model
                        Episode model = new Episode(id);

                        // 3. Map String fields
                        if (colName != -1) {
                            model.name = cursor.getText(colName);
                        }

                        // 4. Map Nullable String (Artwork)
                        if (colArt != -1) {
                            if (cursor.isNull(colArt)) {
                                // A NULL artist_art sets description to null explicitly rather
                                // than reading text.
                                model.description = null;
                            } else {
                                model.description = cursor.getText(colArt);
                            }
                        }

                        // 5. Map Date (Long -> Date)
                        if (colDateAdded != -1) {
                            Long timestamp;
                            if (cursor.isNull(colDateAdded)) {
                                timestamp = null;
                            } else {
                                timestamp = cursor.getLong(colDateAdded);
                            }

                            // The boxed timestamp lets a NULL date reach longToDate as null rather
                            // than as 0.
                            model.date = ResourceEncoder.longToDate(timestamp);
                        }

                        // 6. Map Nullable String (CustomSort)
                        if (colCustomSort != -1) {
                            if (cursor.isNull(colCustomSort)) {
                                model.mediaUrl = null;
                            } else {
                                // custom_sort text is stored in mediaUrl.
                                model.mediaUrl = cursor.getText(colCustomSort);
                            }
                        }

                        resultList.add(model);
                    }

                    // The finally closes the statement after this return, just as in the other
                    // branches.
                    return resultList;

                } finally {
                    cursor.close();
                }
        }
    }
}
