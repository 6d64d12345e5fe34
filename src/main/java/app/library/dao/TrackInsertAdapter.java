/*
 * Maps a Track2 onto the 15 parameters of an INSERT into tracks, in the same order as the column
 * list in createQuery. The three dates go through ResourceEncoder.dateToLong and are bound as NULL
 * when it returns null, and every other field is bound directly. songId is bound last, where
 * nullif turns a zero into NULL, and OR ABORT makes any constraint conflict fail the statement.
 * TrackDao uses this adapter for single and batch inserts.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import app.norrolix.ResourceEncoder;
import data.model.Track2;

// Insert adapter for the tracks table
public final class TrackInsertAdapter extends EntityInsertAdapter<Track2> {
    @Override
    public final void bind(SQLiteStatement statement, Track2 track) {
        // Parameter positions are fixed by the column list in createQuery, so moving a column
        // there means renumbering every bind here.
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
        // A null result is bound as SQL NULL; calling longValue on it would throw.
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
        // Example: songId 0 reaches song_id as NULL through nullif, while songId 42 is inserted as
        // 42.
        statement.bindLong(15, track.songId);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR ABORT INTO `tracks` (`track_name`,`track_no`,`disc_no`,`album_id`,`track_year`,`track_duration`,`song_rating`,`playcount`,`skipcount`,`track_uri`,`track_date_added`,`track_last_played`,`track_date_updated`,`track_placeholder`,`song_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
    }
}
