package app.library.dao;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import app.functions.Callback;
import kotlin.Unit;
/**
 * Callback run with the SQLiteConnection as its parameter. mode picks the table and itemId the row to
 * delete.
 */
public final class DeleteByItemIdFunction implements Callback {
    public final int mode;
    public final long itemId;

    public Object invoke(Object param) {
        // mode 0 deletes a playlist file row, any other mode deletes artist track links
        switch(this.mode){
            case 0:
                SQLiteConnection __db = (SQLiteConnection)param;
                SQLiteStatement _argIndex = __db.prepare("DELETE FROM playlist_file_table WHERE playlist_file_id = ?");

                try {
                    int _argIndex1 = 1;
                    _argIndex.bindLong(_argIndex1, itemId);
                    // A missing row is not an error; the delete just changes nothing.
                    _argIndex.step();
                } finally {
                    // Closed in finally, so the statement is released even when bind or step
                    // throws.
                    _argIndex.close();
                }

                return Unit.INSTANCE;
            default:
                __db = (SQLiteConnection)param;
                _argIndex = __db.prepare("DELETE FROM artist_tracks WHERE song_id = ?");

                try {
                    int _argIndex1 = 1;
                    _argIndex.bindLong(_argIndex1, itemId);
                    _argIndex.step();
                } finally {
                    _argIndex.close();
                }

                return Unit.INSTANCE;
        }
    }

    public DeleteByItemIdFunction(long itemId,int mode) {
        this.mode=mode;
        this.itemId = itemId;
    }

}
