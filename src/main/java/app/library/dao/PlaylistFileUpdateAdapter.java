/*
 * Binds key, value and rank, and binds rank again for the WHERE clause. The id therefore stays the
 * same: for rank 3 the statement sets playlist_file_id = 3 WHERE playlist_file_id = 3.
 */
package app.library.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Setting;

public final class PlaylistFileUpdateAdapter extends EntityDeleteOrUpdateAdapter {
    @Override
    public void bind(SQLiteStatement statement, Object playlistFilese) {
      Setting value = (Setting)playlistFilese;
      statement.bindText(1, value.key);
      statement.bindText(2, value.value);
      statement.bindLong(3, value.rank);
      statement.bindLong(4, value.rank);
    }

    @Override
    public String createQuery() {
      return "UPDATE OR ABORT `playlist_file_table` SET `playlist_file_uri` = ?,`playlist_file_display_name` = ?,`playlist_file_id` = ? WHERE `playlist_file_id` = ?";
    }

}
