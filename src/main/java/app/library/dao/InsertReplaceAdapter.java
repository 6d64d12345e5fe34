/*
 * Binds an Album in the same slot order as InsertAbortAdapter, but with INSERT OR REPLACE. A row
 * that conflicts, such as one with the same album_id, is deleted and the new row is inserted in
 * its place.
 */
package app.library.dao;

import data.model.Album;
import app.norrolix.ResourceEncoder;
import androidx.sqlite.SQLiteStatement;
import androidx.room.EntityInsertAdapter;

public final class InsertReplaceAdapter extends EntityInsertAdapter {
    @Override
    public final void bind(SQLiteStatement statement, Object obj) {
        Album album = (Album) obj;
        statement.bindText(1, album.name);
        statement.bindText(2, album.sortName);
        statement.bindLong(3, album.year);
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
        // As in the abort form, nullif in the query turns an id of 0 into NULL for album_id.
        statement.bindLong(7, album.id);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `albums` (`album`,`album_sort`,`album_year`,`album_art`,`album_rating`,`album_date_added`,`album_id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";

    }


}
