/*
 * Creates a fresh BookmarkTrackPagingSource over the same raw query each time Paging asks for one.
 * It reads the database from the DAO's __db and has tracks and bookmarks watched for invalidation.
 */
package app.library.dao;

import androidx.paging.DataSource;
import app.media.FullTrack;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class BookmarkTrackPagingSourceFactory extends DataSource.Factory<Integer, FullTrack> {
  public BookmarkTrackPagingSourceFactory(final BookmarkDaoImpl dao,
      final SupportSQLiteQuery query) {
    this.dao=dao;
    this.query=query;
  }

  @Override
  public DataSource create() {
    final RoomDatabase _db = dao.__db;
    return new BookmarkTrackPagingSource(_db, query, new String[] {"tracks", "bookmarks"});
  }

  public final BookmarkDaoImpl dao;

  public final SupportSQLiteQuery query;
}
