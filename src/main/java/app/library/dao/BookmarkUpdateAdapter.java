package app.library.dao;

import data.model.Checkpoint;

public final class BookmarkUpdateAdapter extends N0.e_2 {
  @Override
  public String r() {
    return "UPDATE OR ABORT `bookmarks` SET `song_id` = ?,`bookmark_time` = ?,`bookmark_id` = ? WHERE `bookmark_id` = ?";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    final Checkpoint _checkpoint = (Checkpoint) entity;
    statement.d(1, _checkpoint.id);
    statement.d(2, _checkpoint.retryCount);
    statement.d(3, _checkpoint.timestamp);
    // timestamp is both the new bookmark_id and the WHERE key, so this id never changes here.
    statement.d(4, _checkpoint.timestamp);
  }
}
