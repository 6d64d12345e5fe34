/*
 * Binds the Setting's rank, which holds playlist_file_id, as the only parameter, so each entity
 * deletes the one row with that id.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Setting;

public final class PlaylistFileDeleteAdapter extends EntityDeleteOrUpdateAdapter {
    @Override
    public void bind(SQLiteStatement statement, Object playlistFilese) {
      Setting entity = (Setting)playlistFilese;
      statement.bindLong(1, entity.rank);
    }

    @Override
    public String createQuery() {
      return "DELETE FROM `playlist_file_table` WHERE `playlist_file_id` = ?";
    }
}
