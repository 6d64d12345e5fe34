package app.library.dao;

import app.media.FullTrack;

public final class BookmarkTrackPagingSourceFactory extends C0.i.b_2<Integer, FullTrack> {
  public BookmarkTrackPagingSourceFactory(final BookmarkDaoImpl dao,
      final Z0.a_2 query) {
    this.dao=dao;
    this.query=query;
  }

  @Override
  public C0.i a() {
    final N0.s_2 _db = dao.__db;
    return new BookmarkTrackPagingSource(_db, query, new String[] {"tracks", "bookmarks"});
  }

  public final BookmarkDaoImpl dao;

  public final Z0.a_2 query;
}
