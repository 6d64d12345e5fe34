/*
 * Turns each page cursor that LimitOffsetDataSource fetches for the wrapped query into Artist
 * objects: genre_id becomes the id, genre becomes name and genre_date_added becomes date. Column
 * indexes are looked up once per page. Every column is optional, and a missing one just leaves
 * that field at its default.
 */
package app.library.dao;

import android.database.Cursor;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.norrolix.ResourceEncoder;
import app.media.Artist;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import androidx.room.RoomDatabase;

public final class GenreListLoader extends LimitOffsetDataSource<Artist> {
  public GenreListLoader(RoomDatabase __db, SupportSQLiteQuery query, String[] tableNames) {
      super(__db, query, tableNames);
  }

  @Override
  protected List<Artist> convertRows(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "genre_id");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "genre");
    final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndex(_cursor, "genre_date_added");
    final List<Artist> _result = new ArrayList<Artist>();
    while (_cursor.moveToNext()) {
      final Artist _item;
      final long _tmpId;
      // A missing genre_id column gives every row id 0, so the ids in the page are then not
      // unique.
      _tmpId = _cursorIndexOfId == -1 ? 0 : _cursor.getLong(_cursorIndexOfId);
      _item = new Artist(_tmpId);
      if (_cursorIndexOfTitle != -1) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.name=_tmpTitle;
      }
      if (_cursorIndexOfReleaseDate != -1) {
        final Date _tmpReleaseDate;
        final Long _tmp;
        // The NULL check keeps a stored NULL date from being read as a number, and longToDate
        // receives null instead.
        if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfReleaseDate);
        }
        _tmpReleaseDate = ResourceEncoder.longToDate(_tmp);
        _item.date=_tmpReleaseDate;
      }
      _result.add(_item);
    }
    return _result;
  }
}
