/*
 * Binds a Track2 into an INSERT OR REPLACE on tracks, using the same 15 parameters in the same
 * order as TrackInsertAdapter. The difference is the conflict rule: under SQLite's REPLACE, a row
 * that would break a uniqueness constraint is deleted and the new row takes its place, instead of
 * the statement failing. The three dates are converted with ResourceEncoder.dateToLong and bound
 * as NULL when that returns null. A zero songId is sent to song_id as NULL through nullif.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.Track2;

public final class TrackInsertOrReplaceAdapter extends EntityInsertAdapter<Track2> {
    @Override
    public final void bind(SQLiteStatement statement, Track2 track) {
        // Positions 1 to 15 must match the column list in createQuery one for one.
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
        // Unboxing is done only after the null check, so a missing date binds SQL NULL instead of
        // throwing.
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
        // Example: a Track2 whose songId is 7, with a tracks row already holding song_id 7 under a
        // uniqueness constraint, ends with only this track's values in that row.
        statement.bindLong(15, track.songId);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `tracks` (`track_name`,`track_no`,`disc_no`,`album_id`,`track_year`,`track_duration`,`song_rating`,`playcount`,`skipcount`,`track_uri`,`track_date_added`,`track_last_played`,`track_date_updated`,`track_placeholder`,`song_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
    }
}
