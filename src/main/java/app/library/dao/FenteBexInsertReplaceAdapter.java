package app.library.dao;

import data.model.Marker;

public final class FenteBexInsertReplaceAdapter extends N0.e_2 {
  @Override
  public String r() {
    // OR REPLACE drops conflicting rows first; a position of 0 is bound as a NULL auto_dj_id.
    return "INSERT OR REPLACE INTO `auto_dj_table` (`auto_dj_track_id`,`auto_dj_id`) VALUES (?,nullif(?, 0))";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    final Marker _marker = (Marker) entity;
    statement.d(1, _marker.id);
    statement.d(2, _marker.position);
  }
}
