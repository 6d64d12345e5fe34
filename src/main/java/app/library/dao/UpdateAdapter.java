package app.library.dao;

import data.model.Album;
import app.norrolix.ResourceEncoder;

public final class UpdateAdapter extends N0.e_2 {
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
        // The id is bound twice: slot 7 rewrites album_id and slot 8 is the WHERE key. Both take
        // the same value, so the key never changes here.
        statement.d(7, album.id);
        statement.d(8, album.id);
    }

    @Override
    public final String r() {
        // There is no nullif here, so an Album with id 0 matches only a row whose album_id is 0.
        return "UPDATE OR ABORT `albums` SET `album` = ?,`album_sort` = ?,`album_year` = ?,`album_art` = ?,`album_rating` = ?,`album_date_added` = ?,`album_id` = ? WHERE `album_id` = ?";
    }
}
