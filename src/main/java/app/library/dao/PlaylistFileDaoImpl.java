package app.library.dao;

import app.callbacks.ConnectionQueryFunction;
import androidx.sqlite.db.SupportSQLiteQuery;
import app.database.QuerySpec;
import app.database.SqlQueryFactory;
import androidx.sqlite.SQLiteStatement;
import app.player.ActionFunction;
import app.functions.QueryFunction;
import app.functions.TaskHandler;
import app.functions.TrackInfoFunction;
import app.database.FlowBuilders;
import app.lambda.MultiActionLambda;
import app.lambda.TagUpdateCallback;
import app.player.MixedActionFunction;
import app.bottomnav2.SwipeUpGestureHandler;
import app.media.Playlist;
import io.reactivex.rxjava3.core.Observable;
import app.rx.ObservableScope;
import app.support.ErrorLogger;
import app.util2.DataUtils;
import data.model.Setting;
import app.media2.AppHelpers;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;

/**
 * DAO for playlist_file_table. A Setting carries the uri in key, the display name in value and the
 * id in rank.
 */
public final class PlaylistFileDaoImpl extends PlaylistFileDao {
    public final RoomDatabase database;

    public final PlaylistFileInsertAdapter insertionAdapter;

    public final PlaylistFileDeleteAdapter deleteAdapter;

    public final PlaylistFileUpdateAdapter updateAdapter;

    public PlaylistFileDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new PlaylistFileInsertAdapter();
      new PlaylistFileInsertOrReplaceAdapter();
      this.deleteAdapter = new PlaylistFileDeleteAdapter();
      this.updateAdapter = new PlaylistFileUpdateAdapter();
    }

    /**
     * Maps the current row of a stepped statement. The uri and display name columns are required:
     * if either is absent, the error is logged and null is returned. The id column is optional and
     * is narrowed to int.
     */
    public static Setting readPlaylistFiles(SQLiteStatement statement) {
      Setting _result;
      final int _cursorIndexOfKey = DataUtils.findColumnIndex(statement, "playlist_file_uri");
      final int _cursorIndexOfValue = DataUtils.findColumnIndex(statement, "playlist_file_display_name");
      final int _cursorIndexOfRank = DataUtils.findColumnIndex(statement, "playlist_file_id");
      if (_cursorIndexOfKey == -1) {
        ErrorLogger.logError("Missing value for a NON-NULL column 'playlist_file_uri', found NULL value instead.");
        return null;
      }
      final String _tmpKey;
      _tmpKey = statement.getText(_cursorIndexOfKey);
      final String _tmpValue;
      if (_cursorIndexOfValue == -1) {
        ErrorLogger.logError("Missing value for a NON-NULL column 'playlist_file_display_name', found NULL value instead.");
        return null;
      }
      _tmpValue = statement.getText(_cursorIndexOfValue);
      _result = new Setting(_tmpKey,_tmpValue);
      if (_cursorIndexOfRank != -1) {
        _result.rank = (int) statement.getLong(_cursorIndexOfRank);
      }
      return _result;
    }

    @Override
    public long insert(final Object playlistFilese) {
      // The cast fails for anything but a Setting, and the result must be numeric to unbox.
      return ((Number) AppHelpers.runInTransaction(this.database, false, true, new TaskHandler(9, this, (Setting) playlistFilese))).longValue();
    }

    @Override
    public void insertAll(final Object[] playlistFilese) {
      // The array must be a Setting[] at runtime. A plain Object[] fails the cast.
      AppHelpers.runInTransaction(this.database, false, true, new MultiActionLambda(10, this, (Setting[]) playlistFilese));
    }

    @Override
    public void clearAll() {
      AppHelpers.runInTransaction(this.database, false, true, new TrackInfoFunction(14));
    }

    @Override
    public void deletePlaylistFileById(final long id) {
     // Mode 0 makes the callback delete from playlist_file_table rather than artist_tracks.
     DeleteByItemIdFunction function= new DeleteByItemIdFunction(id,0);
        AppHelpers.runInTransaction(this.database, false, true, function);
    }

    @Override
    public void updateAll(final List<Setting> playlistFilese) {
      // An ArrayList is needed at runtime. Any other List implementation throws ClassCastException
      // here.
      AppHelpers.runInTransaction(this.database, false, true, new TagUpdateCallback(6, this, (ArrayList<Setting>) playlistFilese));
    }

    @Override
    public ObservableScope observePlaylistFileNames() {
      return FlowBuilders.createScope(this.database, new QueryFunction(15));
    }

    @Override
    public Observable<List<Playlist>> observePlaylistFilesQuery(final SupportSQLiteQuery simpleSQLiteQuery) {
      final QuerySpec _internalQuery = SqlQueryFactory.QueryBuilder.fromRequest(simpleSQLiteQuery) .build();
      // The flow is tied to playlist_file_table only.
      return FlowBuilders.buildFlow(this.database, true, new String[]{"playlist_file_table"}, new ActionFunction(9,_internalQuery.sql, _internalQuery));
    }

    @Override
    public List<Playlist> getPlaylistFiles(final SupportSQLiteQuery simpleSQLiteQuery) {
      final QuerySpec _internalQuery = SqlQueryFactory.QueryBuilder.fromRequest(simpleSQLiteQuery) .build();
      // The list is cast unchecked, so its element type rests on the callback's mapping.
      return (List<Playlist>) AppHelpers.runInTransaction(this.database, true, true, new MixedActionFunction(10,_internalQuery.sql, _internalQuery));
    }

    @Override
    public Object querySingle(final SupportSQLiteQuery simpleSQLiteQuery) {
      final QuerySpec _internalQuery = SqlQueryFactory.QueryBuilder.fromRequest(simpleSQLiteQuery) .build();
      // The cast throws if the callback yields something other than a Setting. A null result
      // passes through.
      return (Setting) AppHelpers.runInTransaction(this.database, true, false, new app.bottomnav2.SwipeUpGestureHandler(_internalQuery.sql, _internalQuery, this,3));
    }

    @Override
    public List<Setting> observePlaylistFiles() {
        return (List<Setting>) AppHelpers.runInTransaction(this.database, true, true, new ConnectionQueryFunction(13));
    }
    @Override
    public PlaylistFileDataSourceFactory playlistFileDataSource(SupportSQLiteQuery query){
      return new PlaylistFileDataSourceFactory(this,query);
    }
    @Override
    public Setting getPlaylistFileByUri(String uri){
        // Mode 0 is the uri lookup. Any other mode would run the track delete and return an
        // Integer, which this cast rejects.
        return (Setting) AppHelpers.runInTransaction(database,true,false,new PlaylistFileByUriFunction(uri,0));
    }

}
