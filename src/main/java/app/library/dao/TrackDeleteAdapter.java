/*
 * Binds only a track's songId, so the adapter runs a DELETE of that track's row from tracks
 * instead of an insert; TrackDao.deleteTracks calls it once per track.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Track2;

public final class TrackDeleteAdapter extends EntityInsertAdapter<Track2> {
    @Override
    public final void bind(SQLiteStatement statement, Track2 track) {
        statement.bindLong(1, track.songId);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `tracks` WHERE `song_id` = ?";
    }
}
