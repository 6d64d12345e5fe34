package app.library.dao;

import app.records.IdLabelEntry;

public final class ArtistMbidUpdateAdapter extends N0.e_2 {
  @Override
  public String r() {
    return "UPDATE OR ABORT `artist_mbids` SET `artist_id` = ?,`mbid` = ?,`id` = ? WHERE `id` = ?";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    final IdLabelEntry _entry = (IdLabelEntry) entity;
    statement.d(1, _entry.rowId);
    statement.C(2, _entry.label);
    statement.d(3, _entry.position);
    // position fills both the new id and the WHERE key, so an update never moves a row to another
    // id.
    statement.d(4, _entry.position);
  }
}
