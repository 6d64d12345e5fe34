package app.library.dao;

import app.database.EntityInsertAdapter;
import app.database.SqlStatement;
import data.model.Setting;

public final class PlaylistFileUpdateAdapter extends EntityInsertAdapter {
    @Override
    public void bind(SqlStatement statement, Object playlistFilese) {
      Setting value = (Setting)playlistFilese;
      statement.bindString(1, value.key);
      statement.bindString(2, value.value);
      // rank fills both the SET and the WHERE slot, so the id stays the same and only uri and
      // display name change.
      statement.bindLong(3, value.rank);
      statement.bindLong(4, value.rank);
    }

    @Override
    public String createQuery() {
      return "UPDATE OR ABORT `playlist_file_table` SET `playlist_file_uri` = ?,`playlist_file_display_name` = ?,`playlist_file_id` = ? WHERE `playlist_file_id` = ?";
    }

}
