/*
 * Turns each page of album query results into Release objects for Room's LimitOffsetDataSource
 * paging. The base class runs the stored query for each requested range and hands the cursor to
 * convertRows. convertRows resolves column positions by name once per page, then walks the rows.
 */
package app.library.dao;

import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.media.Release;
import app.norrolix.ResourceEncoder;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public final class AlbumRowMapper extends LimitOffsetDataSource<Release> {
    /**
     * The table names are the ones the base class watches for invalidation, and
     * AlbumDataSourceFactory passes only albums.
     */
    public AlbumRowMapper(RoomDatabase appDatabase, SupportSQLiteQuery sqlQuery, String[] tables) {
        super(appDatabase, sqlQuery, tables);
    }

    @Override
    protected final List<Release> convertRows(Cursor cursorWrapper) {
        List list;
        // A lookup returns -1 for a column the query did not select, and every read below is
        // guarded by that check.
        int idIndex = CursorUtil.getColumnIndex(cursorWrapper, "album_id");
        int nameIndex = CursorUtil.getColumnIndex(cursorWrapper, "album");
        int sortIndex = CursorUtil.getColumnIndex(cursorWrapper, "album_sort");
        int artistIndex = CursorUtil.getColumnIndex(cursorWrapper, "artist");
        int albumArtistIndex = CursorUtil.getColumnIndex(cursorWrapper, "albumartist");
        int artIndex = CursorUtil.getColumnIndex(cursorWrapper, "album_art");
        int yearIndex = CursorUtil.getColumnIndex(cursorWrapper, "album_year");
        int dateAddedIndex = CursorUtil.getColumnIndex(cursorWrapper, "album_date_added");
        // Column names differ from field names: artist goes to subtitle, albumartist to
        // artistName, album_art to coverUrl, album_date_added to releaseDate, and custom_sort to
        // label.
        int customSortIndex = CursorUtil.getColumnIndex(cursorWrapper, "custom_sort");

        list = new ArrayList();
        // The loop ends at the first failed moveToNext, so an empty cursor gives an empty list.
        while (true) {
            Cursor cursor = cursorWrapper;
            if (!cursor.moveToNext()) {
                break;
            }
            // Without an album_id column, each Release gets id 0.
            long albumId = idIndex == -1 ? 0 : cursor.getLong(idIndex);
            Release release = new Release(albumId);
            // A field whose column is absent is left as the Release constructor set it.
            if (nameIndex != -1) {
                release.name = cursorWrapper.getString(nameIndex);
            }
            if (sortIndex != -1) {
                release.sortName = cursorWrapper.getString(sortIndex);
            }
            if (artistIndex != -1) {
                // Nullable text columns are checked with isNull, so a stored NULL becomes a null
                // field rather than being read as a string.
                if (cursor.isNull(artistIndex)) {
                    release.subtitle = null;
                } else {
                    release.subtitle = cursorWrapper.getString(artistIndex);
                }
            }
            if (albumArtistIndex != -1) {
                if (cursor.isNull(albumArtistIndex)) {
                    release.artistName = null;
                } else {
                    release.artistName = cursorWrapper.getString(albumArtistIndex);
                }
            }
            if (artIndex != -1) {
                if (cursor.isNull(artIndex)) {
                    release.coverUrl = null;
                } else {
                    release.coverUrl = cursorWrapper.getString(artIndex);
                }
            }
            if (yearIndex != -1) {
                // Only the column's presence is checked here, not NULL, and the long is narrowed
                // to int.
                release.year = (int) cursor.getLong(yearIndex);
            }
            if (dateAddedIndex != -1) {
                // A NULL date stays null on its way to longToDate rather than being read as a
                // number.
                Long dateAdded = cursor.isNull(dateAddedIndex) ? null : Long.valueOf(cursor.getLong(dateAddedIndex));
                release.releaseDate = ResourceEncoder.longToDate(dateAdded);
            }
            if (customSortIndex != -1) {
                release.label = cursor.isNull(customSortIndex) ? null : cursorWrapper.getString(customSortIndex);
            }
            list.add(release);
        }
        return list;
    }

}
