/*
 * Implements BookmarkDao over Room. Writes run blocking inside a write transaction, and
 * getBookmark runs blocking and read-only. The observing methods hand their queries to RxRoom with
 * the tables to watch, so results are re-queried when those tables change. Raw track queries are
 * copied into a RoomRawQuery and executed by LibraryQuery2, and paging builds a factory that reads
 * the database from this object's __db.
 */
package app.library.dao;

import java.util.List;
import java.util.TreeMap;

import app.media.FullTrack;
import data.model.Checkpoint;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import io.reactivex.rxjava3.core.Single;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.rxjava3.RxRoom;

public final class BookmarkDaoImpl extends BookmarkDao {
  public final RoomDatabase __db;

  public final BookmarkInsertReplaceAdapter __insertAdapterOfCheckpoint_1;

  public BookmarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    new BookmarkInsertAbortAdapter();
    this.__insertAdapterOfCheckpoint_1 = new BookmarkInsertReplaceAdapter();
    new BookmarkDeleteAdapter();
    new BookmarkUpdateAdapter();
  }

  @Override
  public long insertBookmark(final Checkpoint b) {
    // This uses the replace adapter, so a bookmark whose bookmark_id already exists replaces that
    // row. A timestamp of 0 lets SQLite assign a fresh id, and that row id is returned.
    return ((Number) DBUtil.performBlocking(__db, false, true, connection -> __insertAdapterOfCheckpoint_1.insertAndReturnId(connection, b))).longValue();
  }

  @Override
  public void deleteBySongId(final long id) {
    DBUtil.performBlocking(__db, false, true, new BookmarkDeleteBySongIdQuery(id));
  }

  @Override
  public Checkpoint getBookmark(final long songId) {
    return (Checkpoint) DBUtil.performBlocking(__db, true, false, new BookmarkBySongIdQuery(songId));
  }

  @Override
  public Single observeCount() {
    // Counts distinct non-null bookmark_id values. createSingle runs the query once per
    // subscription and does not follow later changes.
    return RxRoom.createSingle(__db, true, false, connection -> RawQueries.count(connection, "SELECT COUNT(DISTINCT bookmark_id) FROM bookmarks"));
  }

  @Override
  public Observable<List<Checkpoint>> observeAll() {
    return RxRoom.createObservable(__db, false, new String[] {"bookmarks"}, new AllBookmarksQuery());
  }

  @Override
  public Flowable<List<FullTrack>> observeTracksWithBookmarks(final SupportSQLiteQuery q) {
    final TreeMap<Integer, RoomSQLiteQuery> _queryPool = RoomSQLiteQuery.queryPool;
    // copyFrom takes over the SQL and bound arguments of the caller's query, so they can run on
    // Room's connection-based API.
    final RoomRawQuery _query = RoomSQLiteQuery.copyFrom(q).toRoomRawQuery();
    final LibraryQuery2 _createLambda = new LibraryQuery2(_query.getSql(), _query, 1);
    final String[] _tables = new String[] {"tracks", "bookmarks"};
    // Listing both tracks and bookmarks makes the Flowable re-run the query when either table
    // changes.
    return RxRoom.createFlowable(__db, true, _tables, _createLambda);
  }

  @Override
  public List<FullTrack> getTracksWithBookmarks(final SupportSQLiteQuery q) {
    final TreeMap<Integer, RoomSQLiteQuery> _queryPool = RoomSQLiteQuery.queryPool;
    final RoomRawQuery _query = RoomSQLiteQuery.copyFrom(q).toRoomRawQuery();
    final LibraryQuery2 _czLambda = new LibraryQuery2(_query.getSql(), _query, 1);
    return (List<FullTrack>) DBUtil.performBlocking(__db, true, true, _czLambda);
  }

  @Override
  public BookmarkTrackPagingSourceFactory pagedTracksWithBookmarks(final SupportSQLiteQuery q) {
    return new BookmarkTrackPagingSourceFactory(this, q);
  }
}
