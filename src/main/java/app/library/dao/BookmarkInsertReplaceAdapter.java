package app.library.dao;

import data.model.Checkpoint;

public final class BookmarkInsertReplaceAdapter extends N0.e_2 {
  @Override
  public String r() {
    // OR REPLACE removes conflicting rows first; a timestamp of 0 is bound as a NULL bookmark_id.
    return "INSERT OR REPLACE INTO `bookmarks` (`song_id`,`bookmark_time`,`bookmark_id`) VALUES (?,?,nullif(?, 0))";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    final Checkpoint _checkpoint = (Checkpoint) entity;
    statement.d(1, _checkpoint.id);
    statement.d(2, _checkpoint.retryCount);
    statement.d(3, _checkpoint.timestamp);
  }
}
