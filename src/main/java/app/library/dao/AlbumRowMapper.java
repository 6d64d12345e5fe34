package app.library.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.media.Release;
import app.norrolix.ResourceEncoder;

/**
 * Turns a cursor over album rows into Release objects.
 */
public final class AlbumRowMapper extends S0.c_2<Release> {
    public AlbumRowMapper(N0.s_2 appDatabase, Z0.e_2 sqlQuery, String[] tables) {
        super(appDatabase, sqlQuery, tables);
    }

    /**
     * Reads rows until moveToNext fails, so an empty cursor gives an empty list. Absent columns
     * leave the Release field at its default, and an absent album_id gives id 0.
     */
    @Override
    public final List<Release> G(S0.a_2 cursorWrapper) {
        List list;
        int idIndex = D6.d_2.f(cursorWrapper, "album_id");
        int nameIndex = D6.d_2.f(cursorWrapper, "album");
        int sortIndex = D6.d_2.f(cursorWrapper, "album_sort");
        int artistIndex = D6.d_2.f(cursorWrapper, "artist");
        int albumArtistIndex = D6.d_2.f(cursorWrapper, "albumartist");
        int artIndex = D6.d_2.f(cursorWrapper, "album_art");
        int yearIndex = D6.d_2.f(cursorWrapper, "album_year");
        int dateAddedIndex = D6.d_2.f(cursorWrapper, "album_date_added");
        // Column names differ from field names: albumartist goes to label, album_art to coverUrl,
        // album_date_added to releaseDate, and custom_sort to subtitle.
        int customSortIndex = D6.d_2.f(cursorWrapper, "custom_sort");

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
