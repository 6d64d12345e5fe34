/*
 * Reads and writes rows of the albums table through a Room database. Writes run an adapter or raw
 * SQL through DBUtil.performBlocking on a writable connection inside a transaction. Reads copy the
 * caller's SupportSQLiteQuery into a RoomRawQuery and map each row with cursorToAlbum or a row
 * mapper. The reactive forms go through RxRoom, and their Flowables watch the albums table.
 */
package app.library.dao;

import app.support.ErrorLogger;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import data.model.Album;
import app.media.Release;
import app.norrolix.ResourceEncoder;
import androidx.sqlite.SQLiteStatement;
import io.reactivex.rxjava3.core.Flowable;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import io.reactivex.rxjava3.core.Single;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.rxjava3.RxRoom;

public final class AlbumDaoImpl extends AlbumDao {

    public final RoomDatabase database;
    public final InsertAbortAdapter insertAdapter;
    public final UpdateAdapter updateAdapter;

    public AlbumDaoImpl(RoomDatabase appDatabase) {
        database = appDatabase;
        insertAdapter = new InsertAbortAdapter();
        // The replace and delete adapters are built but never kept.
        new InsertReplaceAdapter();
        new DeleteAdapter();
        updateAdapter = new UpdateAdapter();
    }

    @Override
    public final AlbumDataSourceFactory runQuery(SupportSQLiteQuery query) {
        // The query is only stored here. Nothing runs until the factory's create() builds a mapper.
        return new AlbumDataSourceFactory(this, query);
    }

    @Override
    public final long insert(Object obj) {
        // The cast throws ClassCastException for anything but an Album. The result is the inserted
        // row's id, and an Album whose id is 0 has NULL bound for album_id through the adapter's
        // nullif.
        Album album = (Album) obj;
        return ((Number) DBUtil.performBlocking(database, false, true, connection -> insertAdapter.insertAndReturnId(connection, album))).longValue();
    }

    @Override
    public final void insertAll(List<Album> list) {
        // The whole list is handled inside one transaction, so an exception on any element ends
        // the batch and propagates out of performBlocking.
        DBUtil.performBlocking(database, false, true, connection -> updateAdapter.handleMultiple(connection, list));
    }

    @Override
    public final void update(Object[] values) {
        final Album[] albums = (Album[]) values;

        DBUtil.performBlocking(database, false, true, connection -> updateAdapter.handleMultiple(connection, albums));
    }

    @Override
    public final void invalidate() {
        DBUtil.performBlocking(database, false, true, connection -> RawQueries.exec(connection, "DELETE FROM albums"));
    }

    @Override
    public final int count() {
        // Deletes each album with no row in tracks sharing its album_id. For example, albums 1, 2
        // and 3 with tracks only for 1 and 3 leave 1 and 3. Whatever RawQueries.exec hands back is
        // narrowed to int.
        return ((Number) DBUtil.performBlocking(database, false, true, connection -> RawQueries.exec(connection, "DELETE FROM albums WHERE NOT EXISTS (SELECT album_id FROM tracks WHERE albums.album_id=tracks.album_id GROUP BY tracks.album_id)"))).intValue();
    }

    @Override
    public final Single getSortOrder() {
        // Counts distinct album ids on a read-only connection outside a transaction, and the
        // Single runs the query only when subscribed.
        return RxRoom.createSingle(database, true, false, connection -> RawQueries.count(connection, "SELECT COUNT(DISTINCT album_id) FROM albums"));
    }

    @Override
    public final Flowable<List<Release>> observeQuery(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        // copyFrom takes the query's SQL and bound arguments, and toRoomRawQuery turns them into
        // the form the mapper runs.
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        // Only albums is watched, so changes to other tables the query may join do not make the
        // Flowable emit again.
        return RxRoom.createFlowable(database, true, new String[]{"albums"}, new RowListMapper(rawQuery.getSql(),
                rawQuery, 0));
    }

    @Override
    public final List<Release> queryList(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        // Same mapping as observeQuery, but run once, read-only and in a transaction, returning
        // the list directly.
        return (List) DBUtil.performBlocking(database, true, true, new RowListMapper(rawQuery.getSql(), rawQuery, 0));
    }

    @Override
    public final List<Album> loadItems(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        // Each row becomes an Album through cursorToAlbum, read-only inside a transaction.
        return (List) DBUtil.performBlocking(database, true, true, connection -> RawQueries.list(connection, rawQuery, AlbumDaoImpl::cursorToAlbum));
    }

    @Override
    public final Object getItem(SupportSQLiteQuery query) {
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        RoomRawQuery rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery();
        return DBUtil.performBlocking(database, true, false, connection -> RawQueries.first(connection, rawQuery, AlbumDaoImpl::cursorToAlbum));
    }

    /**
     * Columns are looked up by name, so the query may select them in any order or leave optional
     * ones out. A missing album, album_sort or album_date_added column logs an error and gives
     * null. A missing album_year or album_rating gives 0, a missing or NULL album_art gives null,
     * and the id is set only when album_id was selected.
     */
    public static Album cursorToAlbum(SQLiteStatement statement) {
        int albumIndex = SQLiteStatementUtil.getColumnIndex(statement, "album");
        String albumArt = null;

        int sortIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_sort");
        int yearIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_year");
        int artIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_art");
        int ratingIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_rating");
        int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_date_added");
        int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "album_id");

        // Typed as Long so the ternary below stays boxed, and a NULL date reaches longToDate as
        // null instead of being unboxed.
        Long noDate = null;

        // Only the column's presence in the result is checked, not its value, so a selected column
        // holding NULL passes.
        if (albumIndex == -1) {
            ErrorLogger.log("Missing value for a NON-NULL column 'album', found NULL value instead.");
            return null;
        }
        String name = statement.getText(albumIndex);

        if (sortIndex == -1) {
            ErrorLogger.log("Missing value for a NON-NULL column 'album_sort', found NULL value instead.");
            return null;
        }
        String sortName = statement.getText(sortIndex);
        int rating = 0;
        int year = yearIndex == -1 ? 0 : (int) statement.getLong(yearIndex);
        if (artIndex != -1) {
            if (!statement.isNull(artIndex)) {
                albumArt = statement.getText(artIndex);
            }
        }
        if (ratingIndex != -1) {
            rating = (int) statement.getLong(ratingIndex);
        }
        if (dateAddedIndex == -1) {
            ErrorLogger.log("Missing value for a NON-NULL column 'album_date_added', found NULL value instead.");
            return null;
        }
        Date dateAdded = ResourceEncoder.longToDate(!statement.isNull(dateAddedIndex) ? Long.valueOf(statement.getLong(dateAddedIndex)) : noDate);

        Album album = new Album(name, sortName, year, albumArt, rating, dateAdded);

        if (idIndex != -1) {
            album.id = statement.getLong(idIndex);
        }
        return album;
    }
}
