package app.library.dao;

import app.records.IdLabelEntry;

public final class ArtistMbidInsertAbortAdapter extends N0.e_2 {
  @Override
  public String r() {
    // A position of 0 is bound as a NULL id; any conflict aborts this statement.
    return "INSERT OR ABORT INTO `artist_mbids` (`artist_id`,`mbid`,`id`) VALUES (?,?,nullif(?, 0))";
  }

  @Override
  public void b(Y0.c_2 statement, Object entity) {
    final IdLabelEntry _entry = (IdLabelEntry) entity;
    statement.d(1, _entry.rowId);
    statement.C(2, _entry.label);
    statement.d(3, _entry.position);
  }
}
