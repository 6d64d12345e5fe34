package app.library.dao;

public final class BookmarkDeleteBySongIdQuery implements Ea.l_2 {
  public BookmarkDeleteBySongIdQuery(final long id) {
    this.id = id;
  }

  @Override
  public Object invoke(final Object _connection) {
    // This removes every bookmark of the song. Matching no row is not an error.
    final String _sql = "DELETE FROM bookmarks WHERE song_id=?";
    final Y0.c_2 _stmt = ((Y0.a_2) _connection).t0(_sql);
    try {
      int _argIndex = 1;
      _stmt.d(_argIndex, id);
      _stmt.p0();
      return qa.y_2.a;
    } finally {
      _stmt.close();
    }
  }

  public final long id;
}
