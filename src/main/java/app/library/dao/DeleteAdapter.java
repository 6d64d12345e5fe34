package app.library.dao;

import data.model.Album;

public final class DeleteAdapter extends N0.e_2 {
    @Override
    public final void b(Y0.c_2 statement, Object obj) {
        statement.d(1, ((Album) obj).id);
    }

    @Override
    public final String r() {
        // Deletes by album_id only. The other fields of the Album are ignored.
        return "DELETE FROM `albums` WHERE `album_id` = ?";
    }
}
