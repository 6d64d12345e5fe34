package app.library.dao;

import app.records.IdLabelEntry;

public final class ArtistMbidDeleteAdapter extends N0.e_2 {
  @Override
  public String r() {
    return "DELETE FROM `artist_mbids` WHERE `id` = ?";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    // Only position is read; it is matched against the id column.
    statement.d(1, ((IdLabelEntry) entity).position);
  }
}
