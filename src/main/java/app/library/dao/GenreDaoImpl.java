/*
 * Reads and writes rows of the genres table. Writes and single-row reads use Release objects
 * holding genre, genre_date_added and genre_id, while list and paged reads produce Artist objects.
 * Each write wraps its SQL or adapter call in a lambda run by AppHelpers.runInTransaction, always
 * with the flags false, true. Observed reads go through RxRoom and re-run when genres changes.
 * Paged reads hand the raw query to GenreDataSourceFactory, which builds GenreListLoader pages
 * over the same database field. The constructor must finish before any method runs, because the
 * insert and update lambdas read the adapter fields it sets.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import app.media.Artist;
import app.media2.AppHelpers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import androidx.room.rxjava3.RxRoom;
import app.support.ErrorLogger;
import data.model.Release;

import java.util.Date;
import java.util.List;
import androidx.room.RoomDatabase;

public final class GenreDaoImpl extends GenreDao {
    public final RoomDatabase database;

    public final GenreInsertAdapter insertionAdapter;

    public final GenreUpdateAdapter updateAdapter;

    public GenreDaoImpl(RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new GenreInsertAdapter();
      new GenreInsertOrReplaceAdapter();
      new GenreDeleteAdapter();
      this.updateAdapter = new GenreUpdateAdapter();
    }

    /**
     * Maps the current row of an already stepped statement to a Release. If the genre or
     * genre_date_added column is absent from the result, it logs and returns null, so callers must
     * handle a null Release. genre_id is optional: when it is absent, the id keeps whatever
     * default Release gives it.
     */
    public static Release readAlbumfilese(SQLiteStatement statement) {
      Release _result;
      final int _cursorIndexOfKey = SQLiteStatementUtil.getColumnIndex(statement, "genre");
      final int _cursorIndexOfValue = SQLiteStatementUtil.getColumnIndex(statement, "genre_date_added");
      final int _cursorIndexOfRank = SQLiteStatementUtil.getColumnIndex(statement, "genre_id");
      if (_cursorIndexOfKey == -1) {
        ErrorLogger.logError("Missing value for a NON-NULL column 'genre', found NULL value instead.");
        return null;
      }
      final String _tmpKey;
      _tmpKey = statement.getText(_cursorIndexOfKey);
      final Date _tmpValue;
      final Long _tmp;
      if (_cursorIndexOfValue == -1) {
        ErrorLogger.logError("Missing value for a NON-NULL column 'genre_date_added', found NULL value instead.");
        return null;
      }
      // A NULL date is passed on as a null Long rather than read with getLong, so longToDate can
      // tell a missing date from a stored number.
      if (statement.isNull(_cursorIndexOfValue)) {
        _tmp = null;
      } else {
        _tmp = statement.getLong(_cursorIndexOfValue);
      }
      _tmpValue = ResourceEncoder.longToDate(_tmp);
      _result = new Release(_tmpKey,_tmpValue);
      if (_cursorIndexOfRank != -1) {
        _result.id = statement.getLong(_cursorIndexOfRank);
      }
      return _result;
    }

    @Override
    public long insert(final Object alb) {
      // The transaction result is boxed, so it is cast to Number and unboxed. An argument that is
      // not a Release fails the cast with ClassCastException.
      return ((Number) AppHelpers.runInTransaction(this.database, false, true, connection -> insertionAdapter.insertAndReturnId(connection, (Release) alb))).longValue();
    }

    @Override
    public void update(final Object[] alb) {
      // The cast needs an array whose runtime type is Release[]. A plain Object[] holding Release
      // values still throws ClassCastException.
      AppHelpers.runInTransaction(this.database, false, true, connection -> updateAdapter.handleMultiple(connection, (Release[]) alb));
    }

    @Override
    public void deleteAll() {
      AppHelpers.runInTransaction(this.database, false, true, connection -> RawQueries.exec(connection, "DELETE FROM genres"));
    }

    @Override
    public void deleteAllTracks() {
      // Deletes only genres that no genre_tracks row points to. If any genre_tracks.genre_id is
      // NULL, NOT IN is never true and no row is deleted.
      AppHelpers.runInTransaction(this.database, false, true, connection -> RawQueries.exec(connection, "DELETE FROM genres WHERE genre_id NOT IN (SELECT DISTINCT genre_id FROM genre_tracks)"));
    }

    @Override
    public Single createGenreFactory() {
      // Emits the number of distinct genre_id values, not the rows themselves.
      return RxRoom.createSingle(this.database, true, false, connection -> RawQueries.count(connection, "SELECT COUNT(DISTINCT genre_id) FROM genres"));
    }

    @Override
    public Flowable<List<Artist>> observeGenres(final SupportSQLiteQuery simpleSQLiteQuery) {
      // The request is rebuilt into a fresh RoomRawQuery on every call.
      final RoomRawQuery _internalQuery = RoomSQLiteQuery.copyFrom(simpleSQLiteQuery).toRoomRawQuery();
      // Only genres is listed, so changes to other tables the query reads do not make the Flowable
      // emit again.
      return RxRoom.createFlowable(this.database, true, new String[]{"genres"}, new MusicListQuery(_internalQuery.getSql(), _internalQuery,0));
    }

    @Override
    public List<Artist> getGenres(final SupportSQLiteQuery simpleSQLiteQuery) {
      final RoomRawQuery _internalQuery = RoomSQLiteQuery.copyFrom(simpleSQLiteQuery).toRoomRawQuery();
      // The transaction result is untyped and cast to List<Artist> without a check.
      return (List<Artist>) AppHelpers.runInTransaction(this.database, true, true, new LibraryQuery2(_internalQuery.getSql(), _internalQuery, 2));
    }

    @Override
    public GenreDataSourceFactory getGenreDataSourceFactory(final SupportSQLiteQuery simpleSQLiteQuery) {
      // The request is handed on unbuilt. Unlike the other query methods, no RoomRawQuery is made
      // here.
      return new GenreDataSourceFactory(this, simpleSQLiteQuery);
    }

    @Override
    public Object querySingle(final SupportSQLiteQuery simpleSQLiteQuery) {
      final RoomRawQuery _internalQuery = RoomSQLiteQuery.copyFrom(simpleSQLiteQuery).toRoomRawQuery();
      // Yields the first row read by readAlbumfilese, which may itself be null when a required
      // column is missing.
      return AppHelpers.runInTransaction(this.database, true, false, connection -> RawQueries.first(connection, _internalQuery, GenreDaoImpl::readAlbumfilese));
    }
}
