/*
 * Serves two roles, chosen by the constructor. One is a fixed key and value pair read through
 * getKey and getValue. The other is a DAO over the Preference table of a WorkDatabase_Impl: it
 * reads a long value by key and writes a Preference inside a transaction. Both roles share the
 * source and helper fields, so the database methods need the WorkDatabase_Impl constructor and the
 * getters need the String one; mixing them throws ClassCastException.
 */
package album;


import android.database.Cursor;

import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.PreferenceDao;

import java.util.TreeMap;

import app.media.NavItemLike;

import t1.f_2;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class PreferenceDaoImpl implements NavItemLike, PreferenceDao {

    /**
     * Holds either the database or the key string, depending on which constructor ran.
     */
    public final Object source;
    public final Object helper;

    public PreferenceDaoImpl(WorkDatabase_Impl source) {
        this.source = source;
        // Built once here over the same database, and used by insertPreference for the write.
        helper = new f_2(source, 0);
    }

    public PreferenceDaoImpl(String source, String helper) {
        this.source = source;
        this.helper = helper;
    }

    @Override
    public String getKey() {
        return (String) source;
    }

    @Override
    public String getValue() {
        return (String) helper;
    }

    @Override
    public Long getLongValue(String key) {
        String sql = "SELECT long_value FROM Preference where `key`=?";
        TreeMap<Integer, RoomSQLiteQuery> queryPool = RoomSQLiteQuery.queryPool;
        // Pooled query with one bind slot, so the key binds at index 1; it goes back to the pool
        // through release in the finally block.
        RoomSQLiteQuery acquired = RoomSQLiteQuery.acquire(sql, 1);
        acquired.bindString(1, key);

        RoomDatabase db = (WorkDatabase_Impl) source;
        // Room refuses a blocking query from inside a suspending transaction, so this check fails
        // fast before any work is done.
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(acquired);
        try {
            Long value = null;
            // Returns null both when no row has the key and when the stored long_value is SQL
            // NULL.
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    value = Long.valueOf(cursor.getLong(0));
                }
            }
            return value;
        } finally {
            // Runs even if reading throws, so the cursor is always closed and the query always
            // released.
            cursor.close();
            acquired.release();
        }
    }

    @Override
    public void insertPreference(Preference pref) {
        RoomDatabase db = (WorkDatabase_Impl) source;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((f_2) helper).f(pref);
            // Marked successful only if the write returns without throwing, so endTransaction
            // commits it; otherwise it rolls back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
