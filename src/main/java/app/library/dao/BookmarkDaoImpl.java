package app.library.dao;

import java.util.List;
import java.util.TreeMap;

import app.lambda.SwitchLambda;
import app.lambda.TagUpdateCallback;
import app.media.FullTrack;
import app.scanner.ColumnSelector;
import data.model.Checkpoint;

public final class BookmarkDaoImpl extends BookmarkDao {
  public final N0.s_2 __db;

  public final BookmarkInsertReplaceAdapter __insertAdapterOfCheckpoint_1;

  public BookmarkDaoImpl(N0.s_2 __db) {
    this.__db = __db;
    new BookmarkInsertAbortAdapter();
    this.__insertAdapterOfCheckpoint_1 = new BookmarkInsertReplaceAdapter();
    new BookmarkDeleteAdapter();
    new BookmarkUpdateAdapter();
  }

  /**
   * The lambda's result must be a Number; it is returned as a long.
   */
  @Override
  public long d0(final Checkpoint b) {
    return ((Number) Ba.a_2.w(__db, false, true, new TagUpdateCallback(5, this, b))).longValue();
  }

  @Override
  public void deleteBySongId(final long id) {
    Ba.a_2.w(__db, false, true, new BookmarkDeleteBySongIdQuery(id));
  }

  @Override
  public Checkpoint getBookmark(final long songId) {
    // Returns null when the song has no bookmark.
    return (Checkpoint) Ba.a_2.w(__db, true, false, new BookmarkBySongIdQuery(songId));
  }

  @Override
  public W9.a_2 observeCount() {
    return T0.c_2.b(__db, new ColumnSelector(14));
  }

  @Override
  public L9.f_2<List<FullTrack>> observeTracksWithBookmarks(final Z0.a_2 q) {
    final TreeMap<Integer, N0.x_2> _queryPool = N0.x_2.y;
    // The caller's query is converted first; its SQL string and the converted query go to the
    // lambda.
    final N0.w_2 _query = N0.x_2.a_2.b(q).q();
    final SwitchLambda _createLambda = new SwitchLambda(5, (String) _query.a, _query);
    // This is the same table list BookmarkTrackPagingSourceFactory passes, so change both
    // together.
    final String[] _tables = new String[] {"tracks", "bookmarks"};
    return T0.c_2.a(__db, true, _tables, _createLambda);
  }

  @Override
  public List<FullTrack> getTracksWithBookmarks(final Z0.a_2 q) {
    final TreeMap<Integer, N0.x_2> _queryPool = N0.x_2.y;
    final N0.w_2 _query = N0.x_2.a_2.b(q).q();
    final LibraryQuery2 _czLambda = new LibraryQuery2((String) _query.a, _query, 1);
    // This read passes true for both flags, as getRandomTracks does.
    return (List<FullTrack>) Ba.a_2.w(__db, true, true, _czLambda);
  }

  @Override
  public BookmarkTrackPagingSourceFactory pagedTracksWithBookmarks(final Z0.a_2 q) {
    // Each call returns a new factory over the same query.
    return new BookmarkTrackPagingSourceFactory(this, q);
  }
}
