package app.library.dao;

import data.model.Checkpoint;

public final class BookmarkDeleteAdapter extends N0.e_2 {
  @Override
  public String r() {
    return "DELETE FROM `bookmarks` WHERE `bookmark_id` = ?";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    // Rows are matched on timestamp alone, which holds the bookmark_id.
    statement.d(1, ((Checkpoint) entity).timestamp);
  }
}
