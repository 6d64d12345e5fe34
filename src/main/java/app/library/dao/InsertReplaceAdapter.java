package app.library.dao;

import data.model.Album;
import app.norrolix.ResourceEncoder;

/**
 * Same bindings as InsertAbortAdapter. On a key conflict, INSERT OR REPLACE deletes the existing
 * row and writes this one.
 */
public final class InsertReplaceAdapter extends N0.e_2 {
    @Override
    public final void b(Y0.c_2 statement, Object obj) {
        Album album = (Album) obj;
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
        // An id of 0 is stored as NULL through nullif. Any other id targets that row for
        // replacement.
        return "INSERT OR REPLACE INTO `albums` (`album`,`album_sort`,`album_year`,`album_art`,`album_rating`,`album_date_added`,`album_id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";

    }


}
