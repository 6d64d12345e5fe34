/*
 * Implements PlaylistFileDao over playlist_file_table. A Setting carries the uri in key, the
 * display name in value and the id in rank. A Playlist carries the id, the display name as name
 * and the uri as description. Writes run lambdas or a DeleteByItemIdFunction through
 * AppHelpers.runInTransaction with false, true. Reads use the static row readers, so every query
 * must return these column names for the fields to be filled. Paging goes through
 * PlaylistFileDataSourceFactory, which builds TrackOrPlaylistListLoader in mode 0.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.SQLiteStatement;
import app.media.Playlist;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import androidx.room.rxjava3.RxRoom;
import app.support.ErrorLogger;
import data.model.Setting;
import app.media2.AppHelpers;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;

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
     * Maps the current stepped row to a Setting. A missing uri or display name column is logged
     * and yields null. A missing id column leaves rank at its default.
     */
    public static Setting readPlaylistFiles(SQLiteStatement statement) {
      Setting _result;
      final int _cursorIndexOfKey = SQLiteStatementUtil.getColumnIndex(statement, "playlist_file_uri");
      final int _cursorIndexOfValue = SQLiteStatementUtil.getColumnIndex(statement, "playlist_file_display_name");
      final int _cursorIndexOfRank = SQLiteStatementUtil.getColumnIndex(statement, "playlist_file_id");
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
        // The id is narrowed to int for rank, so ids above Integer.MAX_VALUE wrap.
        _result.rank = (int) statement.getLong(_cursorIndexOfRank);
      }
      return _result;
    }

    /**
     * Maps the current row of a stepped statement to a Playlist: the id (0 when absent), the
     * display name as name and the uri as description.
     */
    public static Playlist readPlaylist(SQLiteStatement statement) {
      int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "playlist_file_id");
      int nameIndex = SQLiteStatementUtil.getColumnIndex(statement, "playlist_file_display_name");
      int pathIndex = SQLiteStatementUtil.getColumnIndex(statement, "playlist_file_uri");
      // A missing id column gives id 0. name and description are set only when their columns are
      // present.
      Playlist playlist = new Playlist(idIndex == -1 ? 0L : statement.getLong(idIndex));
      if (nameIndex != -1) {
        playlist.name = statement.getText(nameIndex);
      }
      if (pathIndex != -1) {
        playlist.description = statement.getText(pathIndex);
      }
      return playlist;
    }

    @Override
    public long insert(final Object playlistFilese) {
      // The boxed id from insertAndReturnId is cast to Number and unboxed. An argument that is not
      // a Setting fails the cast.
      return ((Number) AppHelpers.runInTransaction(this.database, false, true, connection -> insertionAdapter.insertAndReturnId(connection, (Setting) playlistFilese))).longValue();
    }

    @Override
    public void insertAll(final Object[] playlistFilese) {
      // The whole array is inserted in one transaction, and the cast needs an array whose runtime
      // type is Setting[].
      AppHelpers.runInTransaction(this.database, false, true, connection -> {
        insertionAdapter.insert(connection, (Setting[]) playlistFilese);
        // The callback must return a value, so null stands for no result.
        return null;
      });
    }

    @Override
    public void clearAll() {
      AppHelpers.runInTransaction(this.database, false, true, connection -> RawQueries.exec(connection, "DELETE FROM playlist_file_table"));
    }

    @Override
    public void deletePlaylistFileById(final long id) {
     // Mode 0 makes the function delete from playlist_file_table by playlist_file_id, not from
     // artist_tracks.
     DeleteByItemIdFunction function= new DeleteByItemIdFunction(id,0);
        AppHelpers.runInTransaction(this.database, false, true, function);
    }

    @Override
    public void updateAll(final List<Setting> playlistFilese) {
      // The list is passed straight to handleMultiple, and an empty list changes nothing.
      AppHelpers.runInTransaction(this.database, false, true, connection -> updateAdapter.handleMultiple(connection, playlistFilese));
    }

    @Override
    public Single observePlaylistFileNames() {
      // Counts distinct ids rather than reading the rows.
      return RxRoom.createSingle(this.database, true, false, connection -> RawQueries.count(connection, "SELECT COUNT(DISTINCT playlist_file_id) FROM playlist_file_table"));
    }

    @Override
    public Flowable<List<Playlist>> observePlaylistFilesQuery(final SupportSQLiteQuery simpleSQLiteQuery) {
      final RoomRawQuery _internalQuery = RoomSQLiteQuery.copyFrom(simpleSQLiteQuery).toRoomRawQuery();
      // The RoomRawQuery is built once and captured, so every re-run after a playlist_file_table
      // change executes the same SQL and arguments.
      return RxRoom.createFlowable(this.database, true, new String[]{"playlist_file_table"}, connection -> RawQueries.list(connection, _internalQuery, PlaylistFileDaoImpl::readPlaylist));
    }

    @Override
    public List<Playlist> getPlaylistFiles(final SupportSQLiteQuery simpleSQLiteQuery) {
      final RoomRawQuery _internalQuery = RoomSQLiteQuery.copyFrom(simpleSQLiteQuery).toRoomRawQuery();
      // Each row becomes a Playlist through readPlaylist. The result is a one-time snapshot.
      return AppHelpers.runInTransaction(this.database, true, true, connection -> RawQueries.list(connection, _internalQuery, PlaylistFileDaoImpl::readPlaylist));
    }

    @Override
    public Object querySingle(final SupportSQLiteQuery simpleSQLiteQuery) {
      final RoomRawQuery _internalQuery = RoomSQLiteQuery.copyFrom(simpleSQLiteQuery).toRoomRawQuery();
      // Rows are read as Setting, so a missing uri or display name column yields null.
      return AppHelpers.runInTransaction(this.database, true, false, connection -> RawQueries.first(connection, _internalQuery, PlaylistFileDaoImpl::readPlaylistFiles));
    }

    @Override
    public List<Setting> observePlaylistFiles() {
        // A fixed query over every row, read with readPlaylistFiles.
        return AppHelpers.runInTransaction(this.database, true, true, connection -> RawQueries.list(connection, new RoomRawQuery("SELECT * FROM playlist_file_table"), PlaylistFileDaoImpl::readPlaylistFiles));
    }
    @Override
    public PlaylistFileDataSourceFactory playlistFileDataSource(SupportSQLiteQuery query){
      return new PlaylistFileDataSourceFactory(this,query);
    }
    @Override
    public Setting getPlaylistFileByUri(String uri){
        // Mode 0 selects the first row with an exactly equal uri. The result is null when nothing
        // matches.
        return (Setting) AppHelpers.runInTransaction(database,true,false,new PlaylistFileByUriFunction(uri,0));
    }

}
