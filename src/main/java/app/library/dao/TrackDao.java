/*
 * Reads and writes rows of the tracks table through Room, both as blocking calls and as RxJava
 * streams. Blocking methods hand a lambda or query object to DBUtil.performBlocking, passing the
 * read-only flag first and the transaction flag second. The two Flowable methods use RxRoom and
 * name the tracks table, so they query again after that table changes. Raw queries arrive as
 * SupportSQLiteQuery and are converted with RoomSQLiteQuery.copyFrom(...).toRoomRawQuery(), so
 * their SQL and bindings can be replayed on a connection. Rows become Track2 objects through
 * trackFromCursor, and writes bind Track2 fields through the insert, delete and update adapters
 * held in fields.
 */
package app.library.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.norrolix.ResourceEncoder;
import kotlin.Unit;
import io.reactivex.rxjava3.core.Flowable;
import androidx.room.rxjava3.RxRoom;
import data.model.CueSheetItem;
import data.model.Track2;
import app.support.ErrorLogger;
import io.reactivex.rxjava3.core.Single;

// Track repository implementation using Room
public final class TrackDao extends TrackRepository {
    /**
     * TrackPagingFactory also reads this field to build its paging data sources.
     */
    public final RoomDatabase database;
    public final TrackInsertAdapter insertAdapter;
    public final TrackDeleteAdapter deleteAdapter;
    public final TrackUpdateAdapter updateAdapter;

    public TrackDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new TrackInsertAdapter();
        new TrackInsertOrReplaceAdapter();
        this.deleteAdapter = new TrackDeleteAdapter();
        this.updateAdapter = new TrackUpdateAdapter();
    }

    @Override
    public final TrackPagingFactory createTrackCursor(SupportSQLiteQuery query) {
        // Each call wraps the query in a new factory; no SQL runs until the factory creates a data
        // source.
        return new TrackPagingFactory(this, query);
    }

    @Override
    public final Single getTrackSource() {
        // The Single is read-only and runs outside a transaction; COUNT(song_id) leaves out rows
        // whose song_id is NULL.
        return RxRoom.createSingle(this.database, true, false, connection -> RawQueries.count(connection, "SELECT COUNT(song_id) FROM tracks"));
    }

    @Override
    public final int countTracks() {
        // COUNT(*) always yields exactly one row, so a single step makes column 0 readable without
        // checking its result; the count is then narrowed to int.
        return DBUtil.performBlocking(
                this.database,
                false,  // isReadOnly
                true,   // inTransaction
                database -> {
                    try (SQLiteStatement statement = database.prepare("SELECT COUNT(*) FROM tracks")) {
                        statement.step();
                        return (int) statement.getLong(0);
                    }
                }
        );
    }

    // Static helper to convert cursor row to Track2
    public static Track2 trackFromCursor(SQLiteStatement statement) {
        // getColumnIndex returns -1 for a column the query did not select, so each field below
        // checks its index before reading. The statement must already be positioned on a row.
        int titleIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_name");
        int trackNoIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_no");
        int discNoIndex = SQLiteStatementUtil.getColumnIndex(statement, "disc_no");
        int albumIdIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_id");
        int yearIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_year");
        int durationIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_duration");
        int ratingIndex = SQLiteStatementUtil.getColumnIndex(statement, "song_rating");
        int playCountIndex = SQLiteStatementUtil.getColumnIndex(statement, "playcount");
        int skipCountIndex = SQLiteStatementUtil.getColumnIndex(statement, "skipcount");
        int uriIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_uri");
        int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_date_added");
        int lastPlayedIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_last_played");
        int dateUpdatedIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_date_updated");
        int placeholderIndex = SQLiteStatementUtil.getColumnIndex(statement, "track_placeholder");
        int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "song_id");

        String title;
        // track_name is required: if the query did not select it, the error is reported and the
        // whole row maps to null.
        if (titleIndex != -1) {
            title = statement.getText(titleIndex);
        } else {
            ErrorLogger.report(
                    "Missing value for a NON-NULL column 'track_name', found NULL value instead.");
            return null;
        }

        // Numeric columns that the query left out default to 0; for example, a query without
        // disc_no gives discNo 0. Every value except album_id is read as a long and cast to int,
        // so a stored value beyond int range wraps.
        int trackNo = (trackNoIndex == -1) ? 0 : (int) statement.getLong(trackNoIndex);
        int discNo = (discNoIndex == -1) ? 0 : (int) statement.getLong(discNoIndex);
        long albumId = (albumIdIndex == -1) ? 0L : statement.getLong(albumIdIndex);
        int year = (yearIndex == -1) ? 0 : (int) statement.getLong(yearIndex);
        int duration = (durationIndex == -1) ? 0 : (int) statement.getLong(durationIndex);
        int rating = (ratingIndex == -1) ? 0 : (int) statement.getLong(ratingIndex);
        int playCount = (playCountIndex == -1) ? 0 : (int) statement.getLong(playCountIndex);
        int skipCount = (skipCountIndex == -1) ? 0 : (int) statement.getLong(skipCountIndex);

        String uri;
        // track_uri is required in the same way as track_name.
        if (uriIndex != -1) {
            uri = statement.getText(uriIndex);
        } else {
            ErrorLogger.report(
                    "Missing value for a NON-NULL column 'track_uri', found NULL value instead.");
            return null;
        }

        Date dateAdded;
        // For this date and the next two, a column that is selected but holds SQL NULL passes null
        // to longToDate. Only a column missing from the result set stops the mapping.
        if (dateAddedIndex != -1) {
            dateAdded = ResourceEncoder.longToDate(
                    statement.isNull(dateAddedIndex) ? null : statement.getLong(dateAddedIndex));
        } else {
            ErrorLogger.report(
                    "Missing value for a NON-NULL column 'track_date_added', "
                            + "found NULL value instead.");
            return null;
        }

        Date lastPlayed;
        if (lastPlayedIndex != -1) {
            lastPlayed = ResourceEncoder.longToDate(
                    statement.isNull(lastPlayedIndex) ? null : statement.getLong(lastPlayedIndex));
        } else {
            ErrorLogger.report(
                    "Missing value for a NON-NULL column 'track_last_played', "
                            + "found NULL value instead.");
            return null;
        }

        Date dateUpdated;
        if (dateUpdatedIndex != -1) {
            dateUpdated = ResourceEncoder.longToDate(
                    statement.isNull(dateUpdatedIndex) ? null : statement.getLong(dateUpdatedIndex));
        } else {
            ErrorLogger.report(
                    "Missing value for a NON-NULL column 'track_date_updated', "
                            + "found NULL value instead.");
            return null;
        }

        int placeholder = (placeholderIndex == -1) ? 0 : (int) statement.getLong(placeholderIndex);

        // The arguments must follow Track2's constructor order, and songId is not among them.
        Track2 track = new Track2(title, trackNo, discNo, albumId, year, duration,
                rating, playCount, skipCount, uri, dateAdded, lastPlayed,
                dateUpdated, placeholder);
        // songId is assigned only when song_id was selected. For example, a query selecting only
        // track_name, track_uri and the three date columns yields a Track2 with every number 0 and
        // songId left at its initial value.
        if (idIndex != -1) {
            track.songId = statement.getLong(idIndex);
        }
        return track;
    }

    // Insert a single track and return its ID
    @Override
    public final long insertTrack(Object item) {
        // The cast throws ClassCastException for anything that is not a data.model.Track2, before
        // any database work starts.
        Track2 track = (Track2) item;
        // Returns the row id from insertAndReturnId; a songId of 0 reaches the SQL as NULL through
        // the adapter's nullif.
        return DBUtil.performBlocking(
                this.database,
                false,  // isReadOnly
                true,   // inTransaction
                database -> insertAdapter.insertAndReturnId(database, track)
        );
    }

    // Insert multiple tracks
    @Override
    public final void insertTracks(List<Track2> tracks) {
        DBUtil.performBlocking(
                this.database,
                false,  // isReadOnly
                true,   // inTransaction
                database -> {
                    // All inserts run in one transaction, so an OR ABORT conflict on any track
                    // throws out of performBlocking and the transaction ends without committing.
                    for (Track2 track : tracks) {
                        insertAdapter.insert(database, track);
                    }
                    return null;
                }
        );
    }

    // Delete multiple tracks
    @Override
    public final void deleteTracks(Object[] items) {
        // The array must be a Track2[] at runtime; an Object[] that only holds Track2 elements
        // still fails this cast.
        Track2[] tracks = (Track2[]) items;
        DBUtil.performBlocking(
                this.database,
                false,  // isReadOnly
                true,   // inTransaction
                database -> {
                    for (Track2 track : tracks) {
                        // Each call runs the adapter's DELETE with that track's songId; a songId
                        // with no row deletes nothing.
                        deleteAdapter.insert(database, track);
                    }
                    return null;
                }
        );
    }

    // Runs the base implementation inside a write transaction
    @Override
    public final void refreshTrack(long songId) {
        DBUtil.performBlocking(
                this.database,
                false,
                true,
                connection -> {
                    super.refreshTrack(songId);
                    return Unit.INSTANCE;
                }
        );
    }

    // Runs the base implementation inside a write transaction
    @Override
    public final void removeTrack(long songId) {
        DBUtil.performBlocking(
                this.database,
                false,
                true,
                connection -> {
                    super.removeTrack(songId);
                    return Unit.INSTANCE;
                }
        );
    }

    // Get raw track rows
    @Override
    public final List<app.media.Track2> queryTrackRows(SupportSQLiteQuery query) {
        // copyFrom carries the query's SQL and argument bindings into a RoomRawQuery that the
        // block can replay on its connection. The result type here is app.media.Track2, not the
        // data.model.Track2 that trackFromCursor builds.
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        RowListMapper block = new RowListMapper(rawQuery.getSql(), rawQuery, 3);
        return (List<app.media.Track2>) DBUtil.performBlocking(
                this.database,
                true,   // isReadOnly
                true,   // inTransaction
                block
        );
    }

    @Override
    public final Flowable<List<app.media.Track2>> observeTrackRows(SupportSQLiteQuery query) {
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        RowListMapper block = new RowListMapper(rawQuery.getSql(), rawQuery, 3);
        // Emits a fresh list at subscription and again whenever Room reports a change to the
        // tracks table.
        return RxRoom.createFlowable(
                this.database,
                true,
                new String[]{"tracks"},
                block
        );
    }

    @Override
    public final void invalidate() {
        // The block does nothing, so the call only opens and ends a write transaction, returning
        // once that transaction has completed.
        DBUtil.performBlocking(
                this.database,
                false,
                true,
                ignored -> {
                    return null;
                }
        );
    }

    @Override
    public final Flowable<Integer> observeCount() {
        // Emits the row count at subscription and again after each change to tracks, using the
        // same one-row COUNT(*) read as countTracks.
        return RxRoom.createFlowable(
                this.database,
                true,
                new String[] { "tracks" },
                database -> {
                    try (SQLiteStatement statement = database.prepare("SELECT COUNT(*) FROM tracks")) {
                        statement.step();
                        return (int) statement.getLong(0);
                    }
                }
        );
    }

    @Override
    public final void updateTracks(List<Track2> tracks) {
        DBUtil.performBlocking(
                this.database,
                false,
                true,
                database -> {
                    // The UPDATE is prepared once and reused. For each track, bind overwrites all
                    // 16 parameters, step runs the statement and reset rewinds it before the next
                    // track. With songIds 5 and 9, this runs UPDATE ... WHERE song_id = 5 and then
                    // WHERE song_id = 9. An empty list prepares the statement but never steps it.
                    String sql = this.updateAdapter.createQuery();
                    try (SQLiteStatement statement = database.prepare(sql)) {
                        for (Track2 track : tracks) {
                            this.updateAdapter.bind(statement, track);
                            statement.step();
                            statement.reset();
                        }
                        return null;
                    }
                }
        );
    }

    @Override
    public final List<CueSheetItem> getTracksRaw(SupportSQLiteQuery query) {
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        // Runs read-only inside a transaction. The block's result is cast to List<CueSheetItem>
        // without a check, so element types are only checked when elements are read.
        ComposerOrTrackQuery block = new ComposerOrTrackQuery(rawQuery.getSql(), rawQuery, 1);
        return (List<CueSheetItem>) DBUtil.performBlocking(
                this.database,
                true,
                true,
                block
        );
    }

    @Override
    public final List<Track2> getTracks(SupportSQLiteQuery query) {
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        String sql = rawQuery.getSql();

        return DBUtil.performBlocking(
                this.database,
                true,   // isReadOnly
                true,   // inTransaction
                database -> {
                    try (SQLiteStatement statement = database.prepare(sql)) {
                        // The binding function applies the original query's arguments to the newly
                        // prepared statement, and it must run before the first step.
                        rawQuery.getBindingFunction().invoke(statement);
                        List<Track2> result = new ArrayList<>();
                        // Every row is mapped, and a row that trackFromCursor rejects adds a null
                        // entry; an empty list means no rows matched.
                        while (statement.step()) {
                            result.add(trackFromCursor(statement));
                        }
                        return result;
                    }
                }
        );
    }

    // Get track item
    @Override
    public final Object getTrack(SupportSQLiteQuery query) {
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        String sql = rawQuery.getSql();

        // Unlike getTracks, this read runs without a transaction, and only the first row is
        // mapped.
        return DBUtil.performBlocking(
                this.database,
                true,  // isReadOnly
                false, // inTransaction
                database -> {
                    try (SQLiteStatement statement = database.prepare(sql)) {
                        rawQuery.getBindingFunction().invoke(statement);
                        if (statement.step()) {
                            return trackFromCursor(statement);
                        }
                        return null;
                    }
                }
        );
    }

    @Override
    public final CueSheetItem getTrackRaw(SupportSQLiteQuery query) {
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        ComposerOrTrackQuery block = new ComposerOrTrackQuery(rawQuery.getSql(), rawQuery, 1);
        // The first row of the query, or null.
        return (CueSheetItem) DBUtil.performBlocking(
                this.database,
                true,  // isReadOnly
                false, // inTransaction
                connection -> {
                    List<?> rows = (List<?>) block.invoke(connection);
                    // isEmpty is checked first because get(0) on an empty list throws.
                    return rows.isEmpty() ? null : rows.get(0);
                }
        );
    }

    @Override
    public final int countByPrefix(String pattern) {
        // Mode 1 of the uri function is the track delete by uri pattern; it returns the changed row count.
        return ((Number) app.media2.AppHelpers.runInTransaction(this.database, false, true, new PlaylistFileByUriFunction(pattern, 1))).intValue();
    }

    @Override
    public final int countTracksByName(String trackName) {
        // The name is bound as a parameter, so quotes in it need no escaping. The result is the
        // number of rows whose track_name equals it, or 0 when none do.
        return DBUtil.performBlocking(
                this.database,
                false,
                true,
                database -> {
                    try (SQLiteStatement statement = database.prepare(
                            "SELECT COUNT(*) FROM tracks WHERE track_name=?")) {
                        statement.bindText(1, trackName);
                        statement.step();
                        return (int) statement.getLong(0);
                    }
                }
        );
    }

    @Override
    public final int countTracksForId(long songId) {
        // Returns the number of rows with this song_id, 0 when none, and runs in a write
        // transaction like countTracks even though it only reads.
        return DBUtil.performBlocking(
                this.database,
                false,
                true,
                database -> {
                    try (SQLiteStatement statement = database.prepare(
                            "SELECT COUNT(*) FROM tracks WHERE song_id=?")) {
                        statement.bindLong(1, songId);
                        statement.step();
                        return (int) statement.getLong(0);
                    }
                }
        );
    }
}
