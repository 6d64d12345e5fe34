/*
 * Rewrites every column of the albums row whose album_id equals the Album's id. OR ABORT makes a
 * constraint conflict fail the statement, and an id matching no row changes nothing.
 */
package app.library.dao;

import data.model.Album;
import app.norrolix.ResourceEncoder;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityDeleteOrUpdateAdapter;

public final class UpdateAdapter extends EntityDeleteOrUpdateAdapter {
    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        Album album = (Album) obj;
        statement.bindText(1, album.name);
        statement.bindText(2, album.sortName);
        statement.bindLong(3, album.year);
        // A null art path or a null converted date is bound as SQL NULL.
        if (album.albumArt == null) {
            statement.bindNull(4);
        } else {
            statement.bindText(4, album.albumArt);
        }
        statement.bindLong(5, album.rating);
        Long dateToLong = ResourceEncoder.dateToLong(album.dateAdded);
        if (dateToLong == null) {
            statement.bindNull(6);
        } else {
            statement.bindLong(6, dateToLong);
        }
        // Slot 7 sets album_id to its own value and slot 8 selects the row, so the key stays the
        // same.
        statement.bindLong(7, album.id);
        statement.bindLong(8, album.id);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `albums` SET `album` = ?,`album_sort` = ?,`album_year` = ?,`album_art` = ?,`album_rating` = ?,`album_date_added` = ?,`album_id` = ? WHERE `album_id` = ?";
    }
}
