/*
 * Each create() hands Paging a new ArtistPositionalDataSource. It is built over the DAO's database
 * and the stored query and watches the artists table, so a source invalidated by a table change is
 * replaced by a fresh one.
 */
package app.library.dao;

import androidx.paging.DataSource;
import app.media.Podcast;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class ArtistDataSourceFactory extends DataSource.Factory<Integer, Podcast> {
   public final ArtistDao dao;
   public final SupportSQLiteQuery query;

   public ArtistDataSourceFactory(ArtistDao dao, SupportSQLiteQuery query) {
      this.dao = dao;
      this.query = query;
   }

   @Override
   public final DataSource create() {
      RoomDatabase database = this.dao.database;
      String[] tables = new String[]{"artists"};
      return new ArtistPositionalDataSource(database, this.query, tables);
   }
}
