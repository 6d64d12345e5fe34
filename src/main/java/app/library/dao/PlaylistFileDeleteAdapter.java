package app.library.dao;

import app.database.EntityInsertAdapter;
import app.database.SqlStatement;
import data.model.Setting;

/**
 * Deletes by the id held in rank alone. An unmatched id changes nothing.
 */
public final class PlaylistFileDeleteAdapter extends EntityInsertAdapter {
    @Override
    public void bind(SqlStatement statement, Object playlistFilese) {
      Setting entity = (Setting)playlistFilese;
      statement.bindLong(1, entity.rank);
    }

    @Override
    public String createQuery() {
      return "DELETE FROM `playlist_file_table` WHERE `playlist_file_id` = ?";
    }
}
