/*
 * Binds a Setting as uri (key), display name (value) and id (rank). nullif stores a rank of 0 as
 * NULL, so a new Setting gets no fixed id. OR ABORT fails the statement on a constraint clash.
 */
package app.library.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;
import data.model.Setting;

public final class PlaylistFileInsertAdapter extends EntityInsertAdapter {
    @Override
    public void bind(SQLiteStatement statement, Object playlistFilese) {
      Setting value = (Setting)playlistFilese;
      statement.bindText(1, value.key);
      statement.bindText(2, value.value);
      statement.bindLong(3, value.rank);
    }

    @Override
    public String createQuery() {
      return "INSERT OR ABORT INTO `playlist_file_table` (`playlist_file_uri`,`playlist_file_display_name`,`playlist_file_id`) VALUES (?,?,nullif(?, 0))";
    }
}
