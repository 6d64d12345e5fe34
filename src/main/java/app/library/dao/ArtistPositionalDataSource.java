package app.library.dao;

import android.database.Cursor;

import app.norrolix.ResourceEncoder;
import app.media.Podcast;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Maps rows to Podcast objects with the same column rules as LibraryQuery2 kind 0. A change to one
 * mapping should be made in the other too.
 */
public final class ArtistPositionalDataSource extends S0.c_2<Podcast> {
   @Override
   public final List G(S0.a_2 rows) {
      int idIndex = SQLiteStatementUtil.getColumnIndex(rows, "artist_id");
      int nameIndex = SQLiteStatementUtil.getColumnIndex(rows, "albumartist");
      int artIndex = SQLiteStatementUtil.getColumnIndex(rows, "artist_art");
      int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(rows, "artist_date_added");
      int customSortIndex = SQLiteStatementUtil.getColumnIndex(rows, "custom_sort");
      ArrayList list = new ArrayList();

      // Rows are read straight from the Cursor in rows.q. Absent columns (-1) leave the Podcast
      // field as constructed, and a missing artist_id gives id 0.
      while (rows.q.moveToNext()) {
         Cursor cursor = rows.q;
         long id;
         if (idIndex == -1) {
            id = 0L;
         } else {
            id = cursor.getLong(idIndex);
         }

         Podcast podcast = new Podcast(id);
         if (nameIndex != -1) {
            podcast.name = rows.S(nameIndex);
         }

         if (artIndex != -1) {
            if (cursor.isNull(artIndex)) {
               podcast.author = null;
            } else {
               podcast.author = rows.S(artIndex);
            }
         }

         if (dateAddedIndex != -1) {
            Long dateAdded;
            // A SQL NULL gives a null Long, which longToDate receives as it is.
            if (cursor.isNull(dateAddedIndex)) {
               dateAdded = null;
            } else {
               dateAdded = cursor.getLong(dateAddedIndex);
            }

            podcast.releaseDate = ResourceEncoder.longToDate(dateAdded);
         }

         if (customSortIndex != -1) {
            if (cursor.isNull(customSortIndex)) {
               podcast.feedUrl = null;
            } else {
               podcast.feedUrl = rows.S(customSortIndex);
            }
         }

         list.add(podcast);
      }

      return list;
   }

   public ArtistPositionalDataSource(RoomDatabase database, SupportSQLiteQuery query, String[] tables) {
      super(database, query, tables);
   }
}
