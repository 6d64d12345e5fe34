package app.library.dao;

import app.media.Podcast;

/**
 * Each call to a builds a new ArtistPositionalDataSource. It always uses the artists table and the
 * request given to the constructor.
 */
public final class ArtistDataSourceFactory extends C0.i.b_2<Integer, Podcast> {
   public final ArtistDao dao;
   public final Z0.a_2 query;

   public ArtistDataSourceFactory(ArtistDao dao, Z0.a_2 query) {
      this.dao = dao;
      this.query = query;
   }

   @Override
   public final C0.i a() {
      N0.s_2 database = this.dao.database;
      String[] tables = new String[]{"artists"};
      return new ArtistPositionalDataSource(database, this.query, tables);
   }
}
