package preferences;

import kotlin.reflect.KProperty;

import androidx.room.driver.SupportSQLiteConnection;

import androidx.sqlite.SQLiteConnection;

import androidx.sqlite.SQLiteDriver;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

public final class SessionSourceAdapter implements SQLiteDriver {

    /**
     * Holds a String, a SessionSource or a HashMap, depending on which constructor ran.
     */
    public final Object wrapped;

    public SessionSourceAdapter(String name) {
        this.wrapped = name;
    }

    public SessionSourceAdapter(SupportSQLiteOpenHelper wrapped) {
        this.wrapped = wrapped;
    }

    public SessionSourceAdapter() {
        this.wrapped = new HashMap();
    }

    // Only valid when this adapter wraps an open helper.
    @Override
    public SQLiteConnection open(String name) {
        // Any wrapped type other than an open helper makes this cast throw. The name argument is
        // ignored.
        return new SupportSQLiteConnection(((SupportSQLiteOpenHelper) this.wrapped).getWritableDatabase());
    }

    /**
     * Always reports version 0.
     */
    public long getVersion(KProperty propertyRef) {
        return 0L;
    }
}
