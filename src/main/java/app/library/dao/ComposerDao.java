package app.library.dao;

import app.support.ErrorLogger;

import app.database.FlowBuilders;
import androidx.sqlite.db.SupportSQLiteQuery;
import app.db.QuerySpec;
import app.db.SqlQueryFactory;
import androidx.sqlite.SQLiteStatement;
import app.functions.QueryFunction;
import app.media.Folder;
import app.media2.AppHelpers;
import app.paging.PagedFactory;
import app.player.ActionFunction;
import io.reactivex.rxjava3.core.Observable;
import app.scanner.DatabaseCallback;
import app.scanner.ViewActionFunction;
import app.ui.updates.EventHandler;
import app.util2.DataUtils;
import app.dispatch4.StateDispatcher;
import data.model.ComposerEntity;
import query.FilterMapper;
import query.StatsMapper;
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
     * Maps the current row to a ComposerEntity. It logs and returns null when composer,
     * composer_sort or composer_date_added is absent from the result. The id is set only when
     * composer_id is present.
     */
    public static ComposerEntity readComposer(SQLiteStatement sqlStatement) {
        ComposerEntity composerEntity;
        int nameColumnIndex = DataUtils.findColumnIndex(sqlStatement, "composer");
        int nameColumnIndex2 = DataUtils.findColumnIndex(sqlStatement, "composer_sort");
        int nameColumnIndex3 = DataUtils.findColumnIndex(sqlStatement, "composer_date_added");
        int nameColumnIndex4 = DataUtils.findColumnIndex(sqlStatement, "composer_id");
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
        // A NULL date column is passed to longToDate as null rather than 0.
        Date dateLongToDate = ResourceEncoder.longToDate(!sqlStatement.isNull(nameColumnIndex3) ? Long.valueOf(sqlStatement.getLong(nameColumnIndex3)) : jValueOf);
        composerEntity = new ComposerEntity(string, string2, dateLongToDate);
        if (nameColumnIndex4 != -1) {
            composerEntity.id = sqlStatement.getLong(nameColumnIndex4);
        }
        return composerEntity;
    }

    @Override // PlaylistTrackDao
    public final long insertAndReturnId(Object obj) {
        ComposerEntity composerEntity = (ComposerEntity) obj;
        // The insert runs inside AppHelpers.runInTransaction. The returned Number is the new row
        // id.
        return ((Number) AppHelpers.runInTransaction(this.__db, false, true, new ActionFunction(8, this, composerEntity))).longValue();
    }

    @Override // PlaylistTrackDao
    public final void insertAll(List<ComposerEntity> list) {
        // The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws
        // ClassCastException.
        AppHelpers.runInTransaction(this.__db, false, true, new ViewActionFunction(6, this, (ArrayList) list));
    }

    @Override // PlaylistTrackDao
    public final void insertAllArray(Object[] objArr) {
        ComposerEntity[] composerEntityArr = (ComposerEntity[]) objArr;
        AppHelpers.runInTransaction(this.__db, false, true, new EventHandler(7, this, composerEntityArr));
    }

    @Override // PlaylistTrackDao
    public final void deleteAll() {
        AppHelpers.runInTransaction(this.__db, false, true, new FilterMapper(14));
    }

    @Override // PlaylistTrackDao
    public final void resetTracks() {
        AppHelpers.runInTransaction(this.__db, false, true, new QueryFunction(14));
    }

    @Override // PlaylistTrackDao
    public final PagedFactory observeCount() {
        return FlowBuilders.createScope(this.__db, new StatsMapper(12));
    }

    @Override // PlaylistTrackDao
    public final Observable<List<Folder>> observeTracks(SupportSQLiteQuery queryRequest) {
        QuerySpec querySpecBuild = SqlQueryFactory.Builder.forRequest(queryRequest).build();
        RoomDatabase appDatabase = this.__db;
        // The flow is tied to the "composers" table. It emits again when that table changes, and
        // writes to other tables do not trigger it.
        return FlowBuilders.buildFlow(appDatabase, true, new String[]{"composers"}, new StateDispatcher(7, (String) querySpecBuild.sql, querySpecBuild));
    }

    @Override // PlaylistTrackDao
    public final List<Folder> getTracks(SupportSQLiteQuery queryRequest) {
        QuerySpec querySpecBuild = SqlQueryFactory.Builder.forRequest(queryRequest).build();
        // Uses the composer branch (type 0) of ComposerOrTrackQuery, so each row becomes a Folder
        // rather than a ComposerEntity.
        return (List) AppHelpers.runInTransaction(this.__db, true, true, new ComposerOrTrackQuery((String) querySpecBuild.sql, querySpecBuild, 0));
    }

    @Override
    public final ComposerDataSourceFactory pagedTracks(SupportSQLiteQuery queryRequest) {
        return new ComposerDataSourceFactory(this, queryRequest);
    }

    @Override
    public final Object findFirst(SupportSQLiteQuery request) {
        QuerySpec spec = SqlQueryFactory.Builder.forRequest(request).build();
        // The result is cast to ComposerEntity. When nothing matches, the cast of null yields
        // null.
        return (ComposerEntity) AppHelpers.runInTransaction(this.__db, true, false, new DatabaseCallback((String) spec.sql, spec, this, 3));
    }
}
