package app.library.dao;

import data.model.Marker;

public final class FenteBexDeleteAdapter extends N0.e_2 {
  @Override
  public String r() {
    return "DELETE FROM `auto_dj_table` WHERE `auto_dj_id` = ?";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    // Rows are matched on position alone; the track id is ignored.
    statement.d(1, ((Marker) entity).position);
  }
}
