package app.library.dao;

import data.model.Album;
import app.norrolix.ResourceEncoder;

/**
 * Binds an Album to an INSERT OR ABORT statement. A key conflict aborts the statement instead of
 * overwriting the row.
 */
public final class InsertAbortAdapter extends N0.e_2 {
    @Override
    public final void b(Y0.c_2 statement, Object obj) {
        Album album = (Album) obj;
        // Slots are 1-based and follow the column order in r(), with album_id last.
        statement.C(1, album.name);
        statement.C(2, album.sortName);
        statement.d(3, album.year);
        if (album.albumArt == null) {
            statement.f(4);
        } else {
            statement.C(4, album.albumArt);
        }
        statement.d(5, album.rating);
        Long dateToLong = ResourceEncoder.dateToLong(album.dateAdded);
        if (dateToLong == null) {
            statement.f(6);
        } else {
            statement.d(6, dateToLong);
        }
        statement.d(7, album.id);
    }

    @Override
    public final String r() {
        // nullif turns an id of 0 into NULL, so 0 marks an album without an id yet.
        return "INSERT OR ABORT INTO `albums` (`album`,`album_sort`,`album_year`,`album_art`,`album_rating`,`album_date_added`,`album_id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";

    }
}
