/*
 * Room LimitOffsetDataSource that turns each page's cursor into model objects. Mode 0 builds
 * Episode items from artist columns; any other mode builds Track2 items from track columns. Column
 * positions are resolved by name once per page. A column missing from the cursor has index -1, and
 * its field keeps whatever Episode or Track2 construction gave it. Rows are read in cursor order
 * until moveToNext fails, so an empty cursor yields an empty list.
 */
package app.library.dao;

import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import android.database.Cursor;

import app.norrolix.ResourceEncoder;
import app.media.Episode;
import app.media.Track2;

import java.util.ArrayList;
import java.util.List;
import androidx.room.RoomDatabase;

public final class MediaCursorLoader extends LimitOffsetDataSource {
    // 0 maps artist rows, any other value maps track rows
    public final int mode;

    /**
     * The table names go to Room for invalidation tracking, and the base class pages the query
     * with limit and offset.
     */
    public MediaCursorLoader(RoomDatabase database, SupportSQLiteQuery query, String[] table, int mode) {
        super(database, query, table);
        this.mode = mode;
    }

    @Override
    protected final List convertRows(Cursor cursor) {
        // Any non-zero mode, not just 1, takes the track branch.
        if (this.mode != 0) {
            // getColumnIndex returns -1 for absent columns, and each mapping below checks for it,
            // so a query selecting fewer columns still converts.
            int songIdIndex = CursorUtil.getColumnIndex(cursor, "song_id");
            int trackNameIndex = CursorUtil.getColumnIndex(cursor, "track_name");
            int trackNoIndex = CursorUtil.getColumnIndex(cursor, "track_no");
            int trackUriIndex = CursorUtil.getColumnIndex(cursor, "track_uri");
            int durationIndex = CursorUtil.getColumnIndex(cursor, "track_duration");
            int yearIndex = CursorUtil.getColumnIndex(cursor, "track_year");
            int artistIndex = CursorUtil.getColumnIndex(cursor, "artist");
            int albumArtIndex = CursorUtil.getColumnIndex(cursor, "album_art");
            int albumIndex = CursorUtil.getColumnIndex(cursor, "album");
            int albumYearIndex = CursorUtil.getColumnIndex(cursor, "album_year");
            int ratingIndex = CursorUtil.getColumnIndex(cursor, "song_rating");
            int genreIndex = CursorUtil.getColumnIndex(cursor, "genre");
            int discNoIndex = CursorUtil.getColumnIndex(cursor, "disc_no");
            int playCountIndex = CursorUtil.getColumnIndex(cursor, "playcount");
            int skipCountIndex = CursorUtil.getColumnIndex(cursor, "skipcount");
            int customSortIndex = CursorUtil.getColumnIndex(cursor, "custom_sort");
            int dateAddedIndex = CursorUtil.getColumnIndex(cursor, "track_date_added");
            int dateUpdatedIndex = CursorUtil.getColumnIndex(cursor, "track_date_updated");
            int lastPlayedIndex = CursorUtil.getColumnIndex(cursor, "track_last_played");
            int albumArtistIndex = CursorUtil.getColumnIndex(cursor, "albumartist");
            int composerIndex = CursorUtil.getColumnIndex(cursor, "composer");
            int albumIdIndex = CursorUtil.getColumnIndex(cursor, "album_id");
            int artistIdIndex = CursorUtil.getColumnIndex(cursor, "artist_id");
            // Columns are paired with Track2 fields exactly as written below, for instance
            // track_year sets bitrate and genre sets folder, so check each pair here before
            // relying on a field's contents.
            List<Track2> items = new ArrayList<>();
            while (true) {
                // rawCursor and cursor are the same object; both names are used for reads.
                Cursor rawCursor = cursor;
                if (!rawCursor.moveToNext()) {
                    return items;
                }
                long itemId;
                // Without a song_id column every track gets id 0, so ids are not unique in that
                // case.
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
                    // Integer columns are read as long and narrowed with an int cast, so values
                    // outside the int range wrap.
                    item.trackNo = (int) rawCursor.getLong(trackNoIndex);
                }
                if (trackUriIndex != -1) {
                    item.filePath = cursor.getString(trackUriIndex);
                }
                if (durationIndex != -1) {
                    item.duration = (int) rawCursor.getLong(durationIndex);
                }
                if (yearIndex != -1) {
                    item.bitrate = (int) rawCursor.getLong(yearIndex);
                }
                if (artistIndex != -1) {
                    item.artist = cursor.getString(artistIndex);
                }
                if (albumArtIndex != -1) {
                    // Nullable text columns are checked with isNull and stored as null; unchecked
                    // getString calls, such as for track_name, leave NULL handling to the cursor.
                    item.albumArtist = rawCursor.isNull(albumArtIndex) ? null : cursor.getString(albumArtIndex);
                }
                if (albumIndex != -1) {
                    item.album = cursor.getString(albumIndex);
                }
                if (albumYearIndex != -1) {
                    item.playCount = (int) rawCursor.getLong(albumYearIndex);
                }
                if (ratingIndex != -1) {
                    item.rating = (int) rawCursor.getLong(ratingIndex);
                }
                if (genreIndex != -1) {
                    item.folder = cursor.getString(genreIndex);
                }
                if (discNoIndex != -1) {
                    item.mediaType = (int) rawCursor.getLong(discNoIndex);
                }
                if (playCountIndex != -1) {
                    item.sortOrder = (int) rawCursor.getLong(playCountIndex);
                }
                if (skipCountIndex != -1) {
                    item.flags = (int) rawCursor.getLong(skipCountIndex);
                }
                if (customSortIndex != -1) {
                    item.genre = rawCursor.isNull(customSortIndex) ? null : cursor.getString(customSortIndex);
                }
                if (dateAddedIndex != -1) {
                    // Date columns pass null for SQL NULL, otherwise the stored long, to
                    // ResourceEncoder.longToDate.
                    item.dateAdded = ResourceEncoder.longToDate(rawCursor.isNull(dateAddedIndex) ? null : Long.valueOf(rawCursor.getLong(dateAddedIndex)));
                }
                if (dateUpdatedIndex != -1) {
                    item.dateModified = ResourceEncoder.longToDate(rawCursor.isNull(dateUpdatedIndex) ? null : Long.valueOf(rawCursor.getLong(dateUpdatedIndex)));
                }
                if (lastPlayedIndex != -1) {
                    item.lastPlayed = ResourceEncoder.longToDate(rawCursor.isNull(lastPlayedIndex) ? null : Long.valueOf(rawCursor.getLong(lastPlayedIndex)));
                }
                if (albumArtistIndex != -1) {
                    item.sortAlbum = cursor.getString(albumArtistIndex);
                }
                if (composerIndex != -1) {
                    item.sortArtist = rawCursor.isNull(composerIndex) ? null : cursor.getString(composerIndex);
                }
                if (albumIdIndex != -1) {
                    // album_id and artist_id are stored as full longs, without narrowing.
                    item.lastUpdated = rawCursor.getLong(albumIdIndex);
                }
                if (artistIdIndex != -1) {
                    item.lastChecked = rawCursor.getLong(artistIdIndex);
                }
                items.add(item);
            }
        }
        // Artist branch: the same guarded pattern over five columns, producing Episode items.
        int cursorPosArtistId = CursorUtil.getColumnIndex(cursor, "artist_id");
        int cursorPosName = CursorUtil.getColumnIndex(cursor, "artist");
        int cursorPosArt = CursorUtil.getColumnIndex(cursor, "artist_art");
        int cursorPosTimestampCreated = CursorUtil.getColumnIndex(cursor, "artist_date_added");
        int cursorPosCustomSort = CursorUtil.getColumnIndex(cursor, "custom_sort");
        List<Episode> items = new ArrayList<>();
        while (true) {
            Cursor rawCursor = cursor;
            if (!rawCursor.moveToNext()) {
                return items;
            }
            // A missing artist_id column gives every item id 0.
            long itemId = cursorPosArtistId == -1 ? 0L : rawCursor.getLong(cursorPosArtistId);
            Episode item = new Episode(itemId);
            if (cursorPosName != -1) {
                item.name = cursor.getString(cursorPosName);
            }
            if (cursorPosArt != -1) {
                // artist_art fills description, the same Episode field that OpenItemAction posts
                // as art for kind 0.
                item.description = rawCursor.isNull(cursorPosArt) ? null : cursor.getString(cursorPosArt);
            }
            if (cursorPosTimestampCreated != -1) {
                // A NULL artist_date_added passes null to longToDate.
                item.date = ResourceEncoder.longToDate(rawCursor.isNull(cursorPosTimestampCreated) ? null : Long.valueOf(rawCursor.getLong(cursorPosTimestampCreated)));
            }
            if (cursorPosCustomSort != -1) {
                // custom_sort fills mediaUrl, which is null when the column is SQL NULL.
                if (rawCursor.isNull(cursorPosCustomSort)) {
                    item.mediaUrl = null;
                } else {
                    item.mediaUrl = cursor.getString(cursorPosCustomSort);
                }
            }
            items.add(item);
        }
    }
}
