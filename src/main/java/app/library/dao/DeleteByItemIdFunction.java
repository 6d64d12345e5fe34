package app.library.dao;

import app.database.Database;
import app.database.SqlStatement;
import app.util.Callback;
import app.util6.Unit;

/**
 * Callback run with the Database as its parameter. mode picks the table and itemId the row to
 * delete.
 */
public final class DeleteByItemIdFunction implements Callback {
    public final int mode;
    public final long itemId;

    public Object invoke(Object param) {
        // mode 0 deletes a playlist file row, any other mode deletes artist track links
        switch(this.mode){
            case 0:
                Database __db = (Database)param;
                SqlStatement _argIndex = __db.compileStatement("DELETE FROM playlist_file_table WHERE playlist_file_id = ?");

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
                __db = (Database)param;
                _argIndex = __db.compileStatement("DELETE FROM artist_tracks WHERE song_id = ?");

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
