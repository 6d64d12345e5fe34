package app.library.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.media.Release;
import app.norrolix.ResourceEncoder;
import androidx.room.RoomDatabase;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Turns a cursor over album rows into Release objects.
 */
public final class AlbumRowMapper extends S0.c_2<Release> {
    public AlbumRowMapper(RoomDatabase appDatabase, SupportSQLiteQuery sqlQuery, String[] tables) {
        super(appDatabase, sqlQuery, tables);
    }

    /**
     * Reads rows until moveToNext fails, so an empty cursor gives an empty list. Absent columns
     * leave the Release field at its default, and an absent album_id gives id 0.
     */
    @Override
    public final List<Release> G(S0.a_2 cursorWrapper) {
        List list;
        int idIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "album_id");
        int nameIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "album");
        int sortIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "album_sort");
        int artistIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "artist");
        int albumArtistIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "albumartist");
        int artIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "album_art");
        int yearIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "album_year");
        int dateAddedIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "album_date_added");
        // Column names differ from field names: albumartist goes to label, album_art to coverUrl,
        // album_date_added to releaseDate, and custom_sort to subtitle.
        int customSortIndex = SQLiteStatementUtil.getColumnIndex(cursorWrapper, "custom_sort");

        list = new ArrayList();
        while (true) {
            Cursor cursor = cursorWrapper.q;
            if (!cursor.moveToNext()) {
                break;
            }
            long albumId = idIndex == -1 ? 0 : cursor.getLong(idIndex);
            Release release = new Release(albumId);
            if (nameIndex != -1) {
                release.name = cursorWrapper.S(nameIndex);
            }
            if (sortIndex != -1) {
                release.sortName = cursorWrapper.S(sortIndex);
            }
            if (artistIndex != -1) {
                if (cursor.isNull(artistIndex)) {
                    release.artistName = null;
                } else {
                    release.artistName = cursorWrapper.S(artistIndex);
                }
            }
            if (albumArtistIndex != -1) {
                if (cursor.isNull(albumArtistIndex)) {
                    release.label = null;
                } else {
                    release.label = cursorWrapper.S(albumArtistIndex);
                }
            }
            if (artIndex != -1) {
                if (cursor.isNull(artIndex)) {
                    release.coverUrl = null;
                } else {
                    release.coverUrl = cursorWrapper.S(artIndex);
                }
            }
            if (yearIndex != -1) {
                release.year = (int) cursor.getLong(yearIndex);
            }
            if (dateAddedIndex != -1) {
                // A NULL date is passed on as a null Long, not read as 0.
                Long dateAdded = cursor.isNull(dateAddedIndex) ? null : Long.valueOf(cursor.getLong(dateAddedIndex));
                release.releaseDate = ResourceEncoder.longToDate(dateAdded);
            }
            if (customSortIndex != -1) {
                release.subtitle = cursor.isNull(customSortIndex) ? null : cursorWrapper.S(customSortIndex);
            }
            list.add(release);
        }
        return list;
    }

}
