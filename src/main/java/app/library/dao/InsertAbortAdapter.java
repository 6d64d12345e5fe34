/*
 * Binds an Album's seven fields to an INSERT OR ABORT into albums, so a constraint conflict makes
 * the statement fail with an error instead of changing an existing row.
 */
package app.library.dao;

import data.model.Album;
import app.norrolix.ResourceEncoder;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

public final class InsertAbortAdapter extends EntityInsertAdapter {
    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        Album album = (Album) obj;
        // Slots are 1-based and follow the column order in createQuery(), with album_id last.
        statement.bindText(1, album.name);
        statement.bindText(2, album.sortName);
        statement.bindLong(3, album.year);
        // A null art path or a null converted date is bound as SQL NULL rather than passed to the
        // text or long binder.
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
        statement.bindLong(7, album.id);
    }

    @Override
    public final String createQuery() {
        // nullif turns an id of 0 into NULL, so an Album still holding id 0 inserts NULL into
        // album_id.
        return "INSERT OR ABORT INTO `albums` (`album`,`album_sort`,`album_year`,`album_art`,`album_rating`,`album_date_added`,`album_id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";

    }
}
