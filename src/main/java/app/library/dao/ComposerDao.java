/*
 * Reads and writes rows of the composers table through the Room database in __db, as the composer
 * form of PlaylistTrackDao. Writes hand a connection lambda to AppHelpers.runInTransaction, and
 * that lambda drives the insert or update adapter built in the constructor. Reads copy the
 * caller's SupportSQLiteQuery into a RoomRawQuery, then map rows in one of two ways:
 * ComposerOrTrackQuery with type 0 gives Folder lists, and readComposer gives a single
 * ComposerEntity. Paged reads go through ComposerDataSourceFactory, which reaches back into __db
 * each time it builds a new source.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import app.support.ErrorLogger;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.SQLiteStatement;
import app.media.Folder;
import app.media2.AppHelpers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import androidx.room.rxjava3.RxRoom;
import data.model.ComposerEntity;
import app.norrolix.ResourceEncoder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import androidx.room.RoomDatabase;

public final class ComposerDao extends PlaylistTrackDao {
    public final RoomDatabase __db;
    public final ComposerInsertAdapter __insertAdapterOfComposerEntity;
    public final ComposerUpdateAdapter __upsertAdapterOfComposerEntity;

    public ComposerDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfComposerEntity = new ComposerInsertAdapter();
        new ComposerReplaceAdapter();
        new ComposerDeleteAdapter();
        this.__upsertAdapterOfComposerEntity = new ComposerUpdateAdapter();
    }

    /**
     * Builds a ComposerEntity from the statement's current row. The composer, composer_sort and
     * composer_date_added columns must be present in the result set. If any of them is absent,
     * getColumnIndex gives -1, an error is logged and null is returned instead of throwing. A
     * present date column that holds SQL NULL is not an error. composer_id is optional, and when
     * it is absent the entity keeps the id its constructor gives it.
     */
    public static ComposerEntity readComposer(SQLiteStatement sqlStatement) {
        ComposerEntity composerEntity;
        int nameColumnIndex = SQLiteStatementUtil.getColumnIndex(sqlStatement, "composer");
        int nameColumnIndex2 = SQLiteStatementUtil.getColumnIndex(sqlStatement, "composer_sort");
        int nameColumnIndex3 = SQLiteStatementUtil.getColumnIndex(sqlStatement, "composer_date_added");
        int nameColumnIndex4 = SQLiteStatementUtil.getColumnIndex(sqlStatement, "composer_id");
        Long jValueOf = null;
        if (nameColumnIndex == -1) {
            ErrorLogger.logError("Missing value for a NON-NULL column 'composer', found NULL value instead.");
            return null;
        }
        String string = sqlStatement.getText(nameColumnIndex);
        if (nameColumnIndex2 == -1) {
            ErrorLogger.logError("Missing value for a NON-NULL column 'composer_sort', found NULL value instead.");
            return null;
        }
        String string2 = sqlStatement.getText(nameColumnIndex2);
        if (nameColumnIndex3 == -1) {
            ErrorLogger.logError("Missing value for a NON-NULL column 'composer_date_added', found NULL value instead.");
            return null;
        }
        // jValueOf stays null, so a SQL NULL date reaches ResourceEncoder.longToDate as null.
        Date dateLongToDate = ResourceEncoder.longToDate(!sqlStatement.isNull(nameColumnIndex3) ? Long.valueOf(sqlStatement.getLong(nameColumnIndex3)) : jValueOf);
        composerEntity = new ComposerEntity(string, string2, dateLongToDate);
        if (nameColumnIndex4 != -1) {
            composerEntity.id = sqlStatement.getLong(nameColumnIndex4);
        }
        return composerEntity;
    }

    @Override // PlaylistTrackDao
    public final long insertAndReturnId(Object obj) {
        // The cast throws ClassCastException for anything but a ComposerEntity. The transaction
        // result comes back boxed, so it is unboxed through Number to give the new row's id.
        ComposerEntity composerEntity = (ComposerEntity) obj;
        return ((Number) AppHelpers.runInTransaction(this.__db, false, true, connection -> __insertAdapterOfComposerEntity.insertAndReturnId(connection, composerEntity))).longValue();
    }

    @Override // PlaylistTrackDao
    public final void updateAll(List<ComposerEntity> list) {
        // Each entity in the list gets its own UPDATE matched on composer_id, all within one
        // runInTransaction call. An entity whose id matches no row changes nothing.
        AppHelpers.runInTransaction(this.__db, false, true, connection -> __upsertAdapterOfComposerEntity.handleMultiple(connection, list));
    }

    @Override // PlaylistTrackDao
    public final void update(Object[] objArr) {
        // Works like updateAll but takes an array. The cast needs an actual ComposerEntity[] at
        // runtime, so a plain Object[] throws even if every element is a composer.
        ComposerEntity[] composerEntityArr = (ComposerEntity[]) objArr;
        AppHelpers.runInTransaction(this.__db, false, true, connection -> __upsertAdapterOfComposerEntity.handleMultiple(connection, composerEntityArr));
    }

    @Override // PlaylistTrackDao
    public final void deleteAll() {
        // Removes every composer row. Other tables are not touched by this statement.
        AppHelpers.runInTransaction(this.__db, false, true, connection -> RawQueries.exec(connection, "DELETE FROM composers"));
    }

    @Override // PlaylistTrackDao
    public final void resetTracks() {
        // Deletes composers whose composer_id appears in no composer_tracks row. Under SQL NOT IN
        // rules, if any composer_tracks.composer_id is NULL, the test is never true and nothing is
        // deleted.
        AppHelpers.runInTransaction(this.__db, false, true, connection -> RawQueries.exec(connection, "DELETE FROM composers WHERE composer_id NOT IN (SELECT DISTINCT composer_id FROM composer_tracks)"));
    }

    @Override // PlaylistTrackDao
    public final Single observeCount() {
        // Emits the count once. COUNT(composer_id) skips rows whose composer_id is NULL.
        return RxRoom.createSingle(this.__db, true, false, connection -> RawQueries.count(connection, "SELECT COUNT(composer_id) FROM composers"));
    }

    @Override // PlaylistTrackDao
    public final Flowable<List<Folder>> observeTracks(SupportSQLiteQuery queryRequest) {
        // Copying into a RoomRawQuery keeps both the SQL and its argument bindings, so the same
        // spec can be bound again each time the query runs.
        RoomRawQuery querySpecBuild = RoomSQLiteQuery.copyFrom(queryRequest).toRoomRawQuery();
        // Only "composers" is watched. The Flowable runs the query again after that table changes,
        // but not after changes to other tables the SQL may join.
        return RxRoom.createFlowable(this.__db, true, new String[]{"composers"}, new ComposerOrTrackQuery(querySpecBuild.getSql(), querySpecBuild, 0));
    }

    @Override // PlaylistTrackDao
    public final List<Folder> getTracks(SupportSQLiteQuery queryRequest) {
        RoomRawQuery querySpecBuild = RoomSQLiteQuery.copyFrom(queryRequest).toRoomRawQuery();
        // Runs the same type-0 mapping once and returns the list to the caller. A query with no
        // rows gives an empty list.
        return (List) AppHelpers.runInTransaction(this.__db, true, true, new ComposerOrTrackQuery(querySpecBuild.getSql(), querySpecBuild, 0));
    }

    @Override
    public final ComposerDataSourceFactory pagedTracks(SupportSQLiteQuery queryRequest) {
        // Each call makes a new factory. Every DataSource it creates runs queryRequest again in
        // limit and offset pages.
        return new ComposerDataSourceFactory(this, queryRequest);
    }

    @Override
    public final Object findFirst(SupportSQLiteQuery request) {
        RoomRawQuery spec = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
        // readComposer is the row mapper here. A result that lacks one of its required columns
        // therefore makes the mapper yield a logged null rather than an exception.
        return AppHelpers.runInTransaction(this.__db, true, false, connection -> RawQueries.first(connection, spec, ComposerDao::readComposer));
    }
}
