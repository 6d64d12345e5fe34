package app.library.dao;

import android.database.Cursor;

import app.norrolix.ResourceEncoder;
import app.media.Episode;
import app.media.Track2;
import app.paging.CursorListMapper;
import app.paging.CursorWrapper;
import app.sql.BaseQuery;
import app.util2.DataUtils;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;

/**
 * Maps each row of a paged query result to a Track2 or an Episode, depending on mode.
 */
public final class MediaCursorLoader extends CursorListMapper {
    // 0 maps artist rows, any other value maps track rows
    public final int mode;

    public MediaCursorLoader(RoomDatabase database, BaseQuery query, String[] table, int mode) {
        super(database, query, table);
        this.mode = mode;
    }

    @Override
    public final List map(CursorWrapper cursor) {
        // Any non-zero mode takes the track path; the artist path below runs only for mode 0.
        if (this.mode != 0) {
            // Column positions are looked up once per page, not per row. A missing column gives
            // -1, and the matching field then keeps whatever value the constructor set.
            int songIdIndex = DataUtils.findColumnIndex(cursor, "song_id");
            int trackNameIndex = DataUtils.findColumnIndex(cursor, "track_name");
            int trackNoIndex = DataUtils.findColumnIndex(cursor, "track_no");
            int trackUriIndex = DataUtils.findColumnIndex(cursor, "track_uri");
            int durationIndex = DataUtils.findColumnIndex(cursor, "track_duration");
            int yearIndex = DataUtils.findColumnIndex(cursor, "track_year");
            int artistIndex = DataUtils.findColumnIndex(cursor, "artist");
            int albumArtIndex = DataUtils.findColumnIndex(cursor, "album_art");
            int albumIndex = DataUtils.findColumnIndex(cursor, "album");
            int albumYearIndex = DataUtils.findColumnIndex(cursor, "album_year");
            int ratingIndex = DataUtils.findColumnIndex(cursor, "song_rating");
            int genreIndex = DataUtils.findColumnIndex(cursor, "genre");
            int discNoIndex = DataUtils.findColumnIndex(cursor, "disc_no");
            int playCountIndex = DataUtils.findColumnIndex(cursor, "playcount");
            int skipCountIndex = DataUtils.findColumnIndex(cursor, "skipcount");
            int customSortIndex = DataUtils.findColumnIndex(cursor, "custom_sort");
            int dateAddedIndex = DataUtils.findColumnIndex(cursor, "track_date_added");
            int dateUpdatedIndex = DataUtils.findColumnIndex(cursor, "track_date_updated");
            int lastPlayedIndex = DataUtils.findColumnIndex(cursor, "track_last_played");
            int albumArtistIndex = DataUtils.findColumnIndex(cursor, "albumartist");
            int composerIndex = DataUtils.findColumnIndex(cursor, "composer");
            int albumIdIndex = DataUtils.findColumnIndex(cursor, "album_id");
            int artistIdIndex = DataUtils.findColumnIndex(cursor, "artist_id");
            List<Track2> items = new ArrayList<>();
            // Reads from the cursor's current position to its end; an empty cursor yields an empty
            // list.
            while (true) {
                Cursor rawCursor = cursor.cursor;
                if (!rawCursor.moveToNext()) {
                    return items;
                }
                long itemId;
                // Without a song_id column every item gets id 0, so the ids cannot tell such rows
                // apart.
                if (songIdIndex == -1) {
                    itemId = 0L;
                } else {
                    itemId = rawCursor.getLong(songIdIndex);
                }
                Track2 item = new Track2(itemId);
                if (trackNameIndex != -1) {
                    item.name = cursor.getString(trackNameIndex);
                }
                if (trackNoIndex != -1) {
                    // Integer columns are read as long and narrowed to int. Values outside the int
                    // range wrap, e.g. 3000000000 becomes -1294967296.
                    item.trackNo = (int) rawCursor.getLong(trackNoIndex);
                }
                if (trackUriIndex != -1) {
                    item.uri = cursor.getString(trackUriIndex);
                }
                if (durationIndex != -1) {
                    item.duration = (int) rawCursor.getLong(durationIndex);
                }
                if (yearIndex != -1) {
                    item.year = (int) rawCursor.getLong(yearIndex);
                }
                if (artistIndex != -1) {
                    item.artist = cursor.getString(artistIndex);
                }
                if (albumArtIndex != -1) {
                    // Nullable text columns check isNull first, so SQL NULL stays null on the
                    // item.
                    item.albumArt = rawCursor.isNull(albumArtIndex) ? null : cursor.getString(albumArtIndex);
                }
                if (albumIndex != -1) {
                    item.album = cursor.getString(albumIndex);
                }
                if (albumYearIndex != -1) {
                    item.albumYear = (int) rawCursor.getLong(albumYearIndex);
                }
                if (ratingIndex != -1) {
                    item.rating = (int) rawCursor.getLong(ratingIndex);
                }
                if (genreIndex != -1) {
                    item.genre = cursor.getString(genreIndex);
                }
                if (discNoIndex != -1) {
                    item.discNo = (int) rawCursor.getLong(discNoIndex);
                }
                if (playCountIndex != -1) {
                    item.playCount = (int) rawCursor.getLong(playCountIndex);
                }
                if (skipCountIndex != -1) {
                    item.skipCount = (int) rawCursor.getLong(skipCountIndex);
                }
                if (customSortIndex != -1) {
                    item.customSort = rawCursor.isNull(customSortIndex) ? null : cursor.getString(customSortIndex);
                }
                if (dateAddedIndex != -1) {
                    // A NULL timestamp is passed on as null rather than 0, and longToDate decides
                    // what that becomes.
                    item.dateAdded = ResourceEncoder.longToDate(rawCursor.isNull(dateAddedIndex) ? null : Long.valueOf(rawCursor.getLong(dateAddedIndex)));
                }
                if (dateUpdatedIndex != -1) {
                    item.dateUpdated = ResourceEncoder.longToDate(rawCursor.isNull(dateUpdatedIndex) ? null : Long.valueOf(rawCursor.getLong(dateUpdatedIndex)));
                }
                if (lastPlayedIndex != -1) {
                    item.lastPlayed = ResourceEncoder.longToDate(rawCursor.isNull(lastPlayedIndex) ? null : Long.valueOf(rawCursor.getLong(lastPlayedIndex)));
                }
                if (albumArtistIndex != -1) {
                    item.albumArtist = cursor.getString(albumArtistIndex);
                }
                if (composerIndex != -1) {
                    item.composer = rawCursor.isNull(composerIndex) ? null : cursor.getString(composerIndex);
                }
                if (albumIdIndex != -1) {
                    item.albumId = rawCursor.getLong(albumIdIndex);
                }
                if (artistIdIndex != -1) {
                    item.artistId = rawCursor.getLong(artistIdIndex);
                }
                items.add(item);
            }
        }
        // Artist rows read only id, name, art, date added and custom sort.
        int cursorPosArtistId = DataUtils.findColumnIndex(cursor, "artist_id");
        int cursorPosName = DataUtils.findColumnIndex(cursor, "artist");
        int cursorPosArt = DataUtils.findColumnIndex(cursor, "artist_art");
        int cursorPosTimestampCreated = DataUtils.findColumnIndex(cursor, "artist_date_added");
        int cursorPosCustomSort = DataUtils.findColumnIndex(cursor, "custom_sort");
        List<Episode> items = new ArrayList<>();
        while (true) {
            Cursor rawCursor = cursor.cursor;
            if (!rawCursor.moveToNext()) {
                return items;
            }
            // Same rule as for tracks: a missing artist_id column gives id 0.
            long itemId = cursorPosArtistId == -1 ? 0L : rawCursor.getLong(cursorPosArtistId);
            Episode item = new Episode(itemId);
            if (cursorPosName != -1) {
                item.name = cursor.getString(cursorPosName);
            }
            if (cursorPosArt != -1) {
                item.art = rawCursor.isNull(cursorPosArt) ? null : cursor.getString(cursorPosArt);
            }
            if (cursorPosTimestampCreated != -1) {
                item.dateAdded = ResourceEncoder.longToDate(rawCursor.isNull(cursorPosTimestampCreated) ? null : Long.valueOf(rawCursor.getLong(cursorPosTimestampCreated)));
            }
            if (cursorPosCustomSort != -1) {
                if (rawCursor.isNull(cursorPosCustomSort)) {
                    item.customSort = null;
                } else {
                    item.customSort = cursor.getString(cursorPosCustomSort);
                }
            }
            items.add(item);
        }
    }
}
