/*
 * Binds a Track2 into an UPDATE of the tracks row with the same song_id, overwriting all 15
 * columns including song_id itself. Parameters 1 to 15 follow the SET list, and parameter 16 is
 * the WHERE key. TrackDao.updateTracks prepares createQuery once and calls bind for each track. OR
 * ABORT makes a constraint failure stop the statement with an error.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.Track2;

public final class TrackUpdateAdapter extends EntityInsertAdapter<Track2> {
    @Override
    public final void bind(SQLiteStatement statement, Track2 track) {
        statement.bindText(1, track.title);
        statement.bindLong(2, track.trackNo);
        statement.bindLong(3, track.discNo);
        statement.bindLong(4, track.albumId);
        statement.bindLong(5, track.year);
        statement.bindLong(6, track.duration);
        statement.bindLong(7, track.rating);
        statement.bindLong(8, track.playCount);
        statement.bindLong(9, track.skipCount);
        statement.bindText(10, track.uri);
        Long dateAddedTime = ResourceEncoder.dateToLong(track.dateAdded);
        // A null date binds SQL NULL here, which clears the stored value in the updated row.
        if (dateAddedTime == null) {
            statement.bindNull(11);
        } else {
            statement.bindLong(11, dateAddedTime.longValue());
        }
        Long lastPlayedTime = ResourceEncoder.dateToLong(track.lastPlayed);
        if (lastPlayedTime == null) {
            statement.bindNull(12);
        } else {
            statement.bindLong(12, lastPlayedTime.longValue());
        }
        Long dateUpdatedTime = ResourceEncoder.dateToLong(track.dateUpdated);
        if (dateUpdatedTime == null) {
            statement.bindNull(13);
        } else {
            statement.bindLong(13, dateUpdatedTime.longValue());
        }
        statement.bindLong(14, track.placeholder);
        // songId is bound twice, once as the new song_id value and once as the WHERE key. For
        // songId 42 this gives SET song_id = 42 WHERE song_id = 42, so the id stays the same. A
        // songId with no row updates nothing.
        statement.bindLong(15, track.songId);
        statement.bindLong(16, track.songId);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `tracks` SET `track_name` = ?,`track_no` = ?,`disc_no` = ?,`album_id` = ?,`track_year` = ?,`track_duration` = ?,`song_rating` = ?,`playcount` = ?,`skipcount` = ?,`track_uri` = ?,`track_date_added` = ?,`track_last_played` = ?,`track_date_updated` = ?,`track_placeholder` = ?,`song_id` = ? WHERE `song_id` = ?";
    }
}
