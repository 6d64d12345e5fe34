package app.library.dao;

import data.model.Marker;

public final class FenteBexUpdateAdapter extends N0.e_2 {
  @Override
  public String r() {
    return "UPDATE OR ABORT `auto_dj_table` SET `auto_dj_track_id` = ?,`auto_dj_id` = ? WHERE `auto_dj_id` = ?";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    final Marker _marker = (Marker) entity;
    statement.d(1, _marker.id);
    statement.d(2, _marker.position);
    // position is both the new auto_dj_id and the WHERE key, so this column never changes here.
    statement.d(3, _marker.position);
  }
}
