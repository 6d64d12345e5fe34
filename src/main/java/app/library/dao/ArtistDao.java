/*
 * Reads and writes the artists table. Reads run a raw query and turn its rows into lists of Track,
 * Podcast or other objects. Writes go through the insert, update and delete adapters that the
 * constructor builds once. Each blocking call runs its work on a connection through
 * DBUtil.performBlocking, passing true as the first flag for reads and false for writes. Paged,
 * Flowable and Single results share the same database, and both Flowables query again when the
 * artists table is invalidated. artistFromCursor is the row mapper for getArtistTracks and
 * getArtist.
 */
package app.library.dao;

import app.norrolix.ResourceEncoder;
import app.media.Episode;
import app.media.Podcast;
import app.support.ErrorLogger;
import data.model.Track;

import java.util.ArrayList;
import java.util.List;
import androidx.sqlite.SQLiteStatement;
import io.reactivex.rxjava3.core.Flowable;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.RoomSQLiteQuery;
import io.reactivex.rxjava3.core.Single;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.room.util.DBUtil;
import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import androidx.room.rxjava3.RxRoom;

public final class ArtistDao extends LibraryDao {
   /**
    * Used by every query here, and read by ArtistDataSourceFactory each time it builds a paged
    * source.
    */
   public final RoomDatabase database;
   /**
    * The adapters hold only SQL and bindings. The connection to run on is passed in on each call.
    */
   public final ArtistInsertAdapter insertAdapter;
   public final ArtistUpdateAdapter updateAdapter;
   public final ArtistDeleteAdapter deleteAdapter;

   public ArtistDao(RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new ArtistInsertAdapter();
      new ArtistInsertOrReplaceAdapter();
      this.deleteAdapter = new ArtistDeleteAdapter();
      this.updateAdapter = new ArtistUpdateAdapter();
   }

   /**
    * Maps the current row to a Track by looking up columns by name, so a query may select its
    * columns in any order. The columns artist, artist_sort and artist_date_added must be in the
    * result. If any one is absent, the error is logged and null is returned instead of a Track.
    * artist_art becomes null when its column is absent or holds NULL, and artist_rating becomes 0
    * when its column is absent.
    */
   public static Track artistFromCursor(SQLiteStatement statement) {
      int artistIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist");
      int sortIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist_sort");
      int artIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist_art");
      int ratingIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist_rating");
      int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist_date_added");
      int idIndex = SQLiteStatementUtil.getColumnIndex(statement, "artist_id");
      if (artistIndex != -1) {
         String artist = statement.getText(artistIndex);
         if (sortIndex != -1) {
            String sort = statement.getText(sortIndex);
            String art;
            if (artIndex == -1 || statement.isNull(artIndex)) {
               art = null;
            } else {
               art = statement.getText(artIndex);
            }

            int rating;
            if (ratingIndex == -1) {
               rating = 0;
            } else {
               rating = (int) statement.getLong(ratingIndex);
            }

            if (dateAddedIndex != -1) {
               Long dateAdded = null;
               if (!statement.isNull(dateAddedIndex)) {
                  dateAdded = statement.getLong(dateAddedIndex);
               }

               // A NULL artist_date_added reaches longToDate as a null Long. The id stays as
               // constructed when artist_id is not selected.
               Track track = new Track(artist, sort, art, rating, ResourceEncoder.longToDate(dateAdded));
               if (idIndex != -1) {
                  // artist_id is carried in id, and the adapters bind that same field
                  // back to artist_id.
                  track.id = statement.getLong(idIndex);
               }

               return track;
            } else {
               ErrorLogger.logError("Missing value for a NON-NULL column 'artist_date_added', found NULL value instead.");
               return null;
            }
         } else {
            ErrorLogger.logError("Missing value for a NON-NULL column 'artist_sort', found NULL value instead.");
            return null;
         }
      } else {
         ErrorLogger.logError("Missing value for a NON-NULL column 'artist', found NULL value instead.");
         return null;
      }
   }

   @Override
   public final List<Episode> queryAlbums(SupportSQLiteQuery request) {
      // Copies the SQL and its bound arguments into a RoomRawQuery. Mappers such as LibraryQuery2
      // later apply that query's binding function to the statement they prepare.
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      RowListMapper mapper = new RowListMapper(query.getSql(), query, 1);
      return (List<Episode>) DBUtil.performBlocking(this.database, true, true, mapper);
   }

   @Override
   public final long insertArtist(Object artist) {
      // A Track whose id is 0 goes in with NULL as artist_id through the adapter's nullif. Under
      // INSERT OR ABORT, a conflict fails the call and does not overwrite the existing row.
      Track row = (Track) artist;
      // The id of the new row is returned.
      return ((Number) DBUtil.performBlocking(this.database, false, true, connection -> insertAdapter.insertAndReturnId(connection, row))).longValue();
   }

   @Override
   public final ArtistDataSourceFactory queryArtists(SupportSQLiteQuery request) {
      // No query runs here. Each create() on the factory builds a fresh paged source for the same
      // request.
      return new ArtistDataSourceFactory(this, request);
   }

   @Override
   public final ArtistDataSourceFactory2 queryArtistSorts(SupportSQLiteQuery request) {
      return new ArtistDataSourceFactory2(this, request);
   }

   @Override
   public final void updateArtists(List<Track> artists) {
      // Each Track is matched by its id against artist_id. A Track with no matching row changes
      // nothing and raises no error.
      DBUtil.performBlocking(this.database, false, true, connection -> updateAdapter.handleMultiple(connection, artists));
   }

   @Override
   public final void deleteArtists(Object[] artists) {
      Track[] tracks = (Track[]) artists;
      // Throws ClassCastException unless the array's runtime type is Track[]. An Object[] that
      // merely holds Tracks is not enough.
      DBUtil.performBlocking(this.database, false, true, connection -> deleteAdapter.handleMultiple(connection, tracks));
   }

   @Override
   public final void deleteAllArtists() {
      // Removes every artist row, including ones still referenced by the link tables that
      // clearArtists checks.
      Function1<SQLiteConnection, Integer> deleteAll = connection -> RawQueries.exec(connection, "DELETE FROM artists");
      DBUtil.performBlocking(this.database, false, true, deleteAll);
   }

   @Override
   public final void clearArtists() {
      // Deletes only the artists that no row in artist_tracks, albumartist_albums or artist_albums
      // refers to. For example, an artist_id found only in artist_albums is kept, while one found
      // in none of the three tables is removed.
      Function1<SQLiteConnection, Integer> clear = connection -> RawQueries.exec(connection, "DELETE FROM artists WHERE NOT EXISTS (SELECT artist_id FROM artist_tracks WHERE artists.artist_id=artist_tracks.artist_id) AND NOT EXISTS (SELECT artist_id FROM albumartist_albums WHERE artists.artist_id=albumartist_albums.artist_id) AND NOT EXISTS (SELECT artist_id FROM artist_albums WHERE artists.artist_id=artist_albums.artist_id)");
      DBUtil.performBlocking(this.database, false, true, clear);
   }

   @Override
   public final Single getArtistCount() {
      // Counts each album artist once however many albums it has. For example, artist_id 7 on
      // three albumartist_albums rows adds 1 to the count.
      Function1<SQLiteConnection, Integer> counter = connection -> RawQueries.count(connection, "SELECT COUNT(DISTINCT artist_id) FROM albumartist_albums");
      // The Single runs the count once per subscription and does not emit again when the tables
      // change.
      return RxRoom.createSingle(this.database, true, false, counter);
   }

   @Override
   public final Flowable<List<Podcast>> observeAlbums(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      // Only the artists table is watched, so edits to other tables the query reads do not cause a
      // new emission.
      String[] tables = new String[]{"artists"};
      LibraryQuery mapper = new LibraryQuery(query.getSql(), query, 0);
      return RxRoom.createFlowable(this.database, true, tables, mapper);
   }

   @Override
   public final List<Podcast> querySongs(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      LibraryQuery2 mapper = new LibraryQuery2(query.getSql(), query, 0);
      // Kind 0 makes LibraryQuery2 read each row into a Podcast, taking the id from artist_id and
      // the name from albumartist.
      return (List<Podcast>) DBUtil.performBlocking(this.database, true, true, mapper);
   }

   @Override
   public final Single observeSongs() {
      // Same count as getArtistCount, but taken over artist_albums instead of albumartist_albums.
      Function1<SQLiteConnection, Integer> function = connection -> RawQueries.count(connection, "SELECT COUNT(DISTINCT artist_id) FROM artist_albums");
      return RxRoom.createSingle(this.database, true, false, function);
   }

   @Override
   public final List<Track> getArtistTracks(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      return DBUtil.performBlocking(this.database, true, true, connection -> RawQueries.list(connection, query, ArtistDao::artistFromCursor));
   }

   @Override
   public final Object getArtist(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      // The result is the first artist row, or null.
      return DBUtil.performBlocking(this.database, true, false, connection -> RawQueries.first(connection, query, ArtistDao::artistFromCursor));
   }

   @Override
   public final Flowable<List<Episode>> observeAlbumArtists(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      String[] tables = new String[]{"artists"};
      RowListMapper mapper = new RowListMapper(query.getSql(), query, 1);
      // Watches only artists, like observeAlbums, and maps rows with RowListMapper kind 1, as
      // queryAlbums does.
      return RxRoom.createFlowable(this.database, true, tables, mapper);
   }
}
