package app.library.dao;

import data.model.Checkpoint;

public final class BookmarkInsertAbortAdapter extends N0.e_2 {
  @Override
  public String r() {
    // retryCount is bound to bookmark_time and timestamp to bookmark_id; a timestamp of 0 is bound
    // as NULL.
    return "INSERT OR ABORT INTO `bookmarks` (`song_id`,`bookmark_time`,`bookmark_id`) VALUES (?,?,nullif(?, 0))";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    final Checkpoint _checkpoint = (Checkpoint) entity;
    statement.d(1, _checkpoint.id);
    statement.d(2, _checkpoint.retryCount);
    statement.d(3, _checkpoint.timestamp);
  }
}
