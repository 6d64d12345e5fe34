/*
 * Supplies pages of artist rows to Paging as Podcast objects. LimitOffsetDataSource runs the query
 * for each requested range and passes the resulting Cursor to convertRows. convertRows copies
 * artist_id, albumartist, artist_art, artist_date_added and custom_sort into one Podcast per row.
 */
package app.library.dao;

import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import android.database.Cursor;

import app.norrolix.ResourceEncoder;
import app.media.Podcast;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class ArtistPositionalDataSource extends LimitOffsetDataSource<Podcast> {
   @Override
   protected final List convertRows(Cursor rows) {
      // Indexes are looked up once per Cursor, before the loop, rather than once per row.
      int idIndex = CursorUtil.getColumnIndex(rows, "artist_id");
      int nameIndex = CursorUtil.getColumnIndex(rows, "albumartist");
      int artIndex = CursorUtil.getColumnIndex(rows, "artist_art");
      int dateAddedIndex = CursorUtil.getColumnIndex(rows, "artist_date_added");
      int customSortIndex = CursorUtil.getColumnIndex(rows, "custom_sort");
      ArrayList list = new ArrayList();

      // Rows are read straight from the Cursor in rows. Absent columns (-1) leave the Podcast
      // field as constructed, and a missing artist_id gives id 0.
      while (rows.moveToNext()) {
         Cursor cursor = rows;
         long id;
         if (idIndex == -1) {
            id = 0L;
         } else {
            id = cursor.getLong(idIndex);
         }

         Podcast podcast = new Podcast(id);
         if (nameIndex != -1) {
            podcast.name = rows.getString(nameIndex);
         }

         if (artIndex != -1) {
            if (cursor.isNull(artIndex)) {
               podcast.author = null;
            } else {
               podcast.author = rows.getString(artIndex);
            }
         }

         if (dateAddedIndex != -1) {
            Long dateAdded;
            if (cursor.isNull(dateAddedIndex)) {
               dateAdded = null;
            } else {
               dateAdded = cursor.getLong(dateAddedIndex);
            }

            // A NULL artist_date_added passes null to longToDate, and that result is stored as
            // releaseDate.
            podcast.releaseDate = ResourceEncoder.longToDate(dateAdded);
         }

         // custom_sort is stored in feedUrl. A NULL value sets feedUrl to null explicitly instead
         // of leaving it as constructed.
         if (customSortIndex != -1) {
            if (cursor.isNull(customSortIndex)) {
               podcast.feedUrl = null;
            } else {
               podcast.feedUrl = rows.getString(customSortIndex);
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
