/*
 * A callback that receives the SQLiteConnection as its parameter. In mode 0 it returns the first
 * playlist_file_table row whose uri equals the stored uri, as a Setting, or null. Any other mode
 * deletes tracks rows whose track_uri matches the uri and returns the number of rows changed as an
 * Integer. In both modes the prepared statement is closed in a finally block, even when binding or
 * stepping throws.
 */
package app.library.dao;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import app.functions.Callback;
import data.model.Setting;

public final class PlaylistFileByUriFunction implements Callback {
    public final int mode;
    public final String uri;

    public Object invoke(Object param) {
        // mode 0 looks up a playlist file by uri, any other mode deletes tracks matching the uri
        switch (this.mode){
            case 0:
                SQLiteConnection __db = (SQLiteConnection)param;
                SQLiteStatement _stmt = __db.prepare("SELECT DISTINCT * FROM playlist_file_table WHERE playlist_file_uri=?");

                Object result;
                try {
                    int _argIndex = 1;
                    _stmt.bindText(_argIndex, this.uri);
                    // After binding, the same variable is reused to hold the playlist_file_uri
                    // column index. getColumnIndexOrThrow throws when a column is missing, unlike
                    // the -1 checks in the row readers.
                    _argIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playlist_file_uri");
                    int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playlist_file_display_name");
                    int _cursorIndexOfArtistDateJoined = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "playlist_file_id");
                    Setting playlistFile;
                    // Only the first row is read. Any further matches are left unread, and no
                    // match yields null.
                    if (_stmt.step()) {
                        String fileUri = _stmt.getText(_argIndex);
                        String key = _stmt.getText(_cursorIndexOfId);
                        playlistFile = new Setting(fileUri, key);
                        // The id is narrowed to int, so ids beyond the int range keep only their
                        // low 32 bits: 4294967297 becomes 1.
                        playlistFile.rank = (int) _stmt.getLong(_cursorIndexOfArtistDateJoined);
                    } else {
                        playlistFile = null;
                    }

                    result = playlistFile;
                } finally {
                    _stmt.close();
                }

                return result;
            default:
                __db = (SQLiteConnection)param;
                // The uri is used as a LIKE pattern, so % and _ inside it act as wildcards.
                // SQLite's default LIKE ignores ASCII letter case, so one call can delete several
                // tracks.
                _stmt = __db.prepare("DELETE FROM tracks WHERE track_uri LIKE ?");

                Object deletedRows;
                try {
                    int _argIndex1 = 1;
                    _stmt.bindText(_argIndex1, this.uri);
                    _stmt.step();
                    // changedRowCount must be read before anything else writes on this connection,
                    // so that it reflects this DELETE.
                    int _tmpResult = RawQueries.changedRowCount(__db);
                    deletedRows = _tmpResult;
                } finally {
                    _stmt.close();
                }

                return deletedRows;
        }
    }

    public PlaylistFileByUriFunction(String uri,int mode) {
        this.uri=uri;
        this.mode = mode;
    }

}
