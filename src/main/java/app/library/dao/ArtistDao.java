package app.library.dao;

import app.bottomnav2.GestureActionHandler;
import app.functions.MiscFunction;
import app.functions.QueryFunction;
import app.helpers.CountExtractor;
import app.lambda.MultiActionLambda;
import app.lambda.SwitchLambda;
import app.norrolix.ResourceEncoder;
import app.media.Episode;
import app.media.Podcast;
import app.player.MixedActionFunction;
import app.player.ui.SwipeLeftDownHandler;
import app.playlist.MultiActionFunction;
import app.support.ErrorLogger;
import data.model.Track;
import query.FilterMapper;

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

/**
 * Data access for the artists table. Only the insert and update adapters are kept in fields.
 */
public final class ArtistDao extends LibraryDao {
   public final RoomDatabase database;
   public final ArtistInsertAdapter insertAdapter;
   public final ArtistUpdateAdapter updateAdapter;

   public ArtistDao(RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new ArtistInsertAdapter();
      new ArtistInsertOrReplaceAdapter();
      new ArtistDeleteAdapter();
      this.updateAdapter = new ArtistUpdateAdapter();
   }

   /**
    * Builds a Track from the current row. If the artist, artist_sort or artist_date_added column
    * is absent, the error is logged and null is returned instead of throwing. An absent artist_art
    * column gives null, and an absent artist_rating column gives 0.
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
            // A missing artist_art column and a SQL NULL value both give a null art.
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
               // A column that is present but holds NULL is still accepted. Only an absent column
               // is logged.
               if (!statement.isNull(dateAddedIndex)) {
                  dateAdded = statement.getLong(dateAddedIndex);
               }

               Track track = new Track(artist, sort, art, rating, ResourceEncoder.longToDate(dateAdded));
               if (idIndex != -1) {
                  // artist_id is carried in durationMillis, and the adapters bind that same field
                  // back to artist_id.
                  track.durationMillis = statement.getLong(idIndex);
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
      // Each query method builds its statement from the request the same way. A kind-selected
      // mapper then turns the rows into objects.
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      RowListMapper mapper = new RowListMapper(query.getSql(), query, 1);
      return (List<Episode>) DBUtil.performBlocking(this.database, true, true, mapper);
   }

   @Override
   public final long insertArtist(Object artist) {
      SwitchLambda insert = new SwitchLambda(4, this, (Track) artist);
      // The result is cast to Number before unboxing, so a null result would throw
      // NullPointerException.
      return ((Number) DBUtil.performBlocking(this.database, false, true, insert)).longValue();
   }

   @Override
   public final ArtistDataSourceFactory queryArtists(SupportSQLiteQuery request) {
      // The factory only keeps the dao and the request. No query runs until it creates its data
      // source.
      return new ArtistDataSourceFactory(this, request);
   }

   @Override
   public final ArtistDataSourceFactory2 queryArtistSorts(SupportSQLiteQuery request) {
      return new ArtistDataSourceFactory2(this, request);
   }

   @Override
   public final void updateArtists(List<Track> artists) {
      MixedActionFunction update = new MixedActionFunction(9, this, (ArrayList) artists);
      DBUtil.performBlocking(this.database, false, true, update);
   }

   @Override
   public final void deleteArtists(Object[] artists) {
      // The cast needs an actual Track[] at runtime. An Object[] that merely holds Track elements
      // throws ClassCastException.
      Track[] tracks = (Track[]) artists;
      MultiActionFunction delete = new MultiActionFunction(3, this, tracks);
      DBUtil.performBlocking(this.database, false, true, delete);
   }

   @Override
   public final void deleteAllArtists() {
      MiscFunction deleteAll = new MiscFunction(19);
      DBUtil.performBlocking(this.database, false, true, deleteAll);
   }

   @Override
   public final void clearArtists() {
      FilterMapper clear = new FilterMapper(13);
      DBUtil.performBlocking(this.database, false, true, clear);
   }

   @Override
   public final Single getArtistCount() {
      CountExtractor counter = new CountExtractor(12);
      return T0.c_2.b(this.database, counter);
   }

   @Override
   public final Flowable<List<Podcast>> observeAlbums(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      String[] tables = new String[]{"artists"};
      LibraryQuery mapper = new LibraryQuery(query.getSql(), query, 0);
      return T0.c_2.a(this.database, true, tables, mapper);
   }

   @Override
   public final List<Podcast> querySongs(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      // Kind 0 makes LibraryQuery2 return Podcast objects, matching the declared return type.
      LibraryQuery2 mapper = new LibraryQuery2(query.getSql(), query, 0);
      return (List<Podcast>) DBUtil.performBlocking(this.database, true, true, mapper);
   }

   @Override
   public final Single observeSongs() {
      QueryFunction function = new QueryFunction(13);
      return T0.c_2.b(this.database, function);
   }

   @Override
   public final List<Track> getArtistTracks(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      SwipeLeftDownHandler mapper = new SwipeLeftDownHandler(query.getSql(), query, this, 2);
      return (List<Track>) DBUtil.performBlocking(this.database, true, true, mapper);
   }

   @Override
   public final Object getArtist(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      GestureActionHandler mapper = new GestureActionHandler(query.getSql(), query, this, 4);
      // The mapper's result is cast to Track, so it must yield a Track or null.
      return (Track) DBUtil.performBlocking(this.database, true, false, mapper);
   }

   @Override
   public final Flowable<List<Episode>> observeAlbumArtists(SupportSQLiteQuery request) {
      RoomRawQuery query = RoomSQLiteQuery.copyFrom(request).toRoomRawQuery();
      String[] tables = new String[]{"artists"};
      MultiActionLambda mapper = new MultiActionLambda(9, query.getSql(), query);
      return T0.c_2.a(this.database, true, tables, mapper);
   }
}
