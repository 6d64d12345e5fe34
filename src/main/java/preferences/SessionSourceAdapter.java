package preferences;

import kotlin.reflect.KProperty;

import storage.SessionDatabase;

import androidx.sqlite.SQLiteConnection;

import database.DatabaseProvider;

import session.SessionSource;

import java.util.HashMap;

public final class SessionSourceAdapter implements DatabaseProvider {

    /**
     * Holds a String, a SessionSource or a HashMap, depending on which constructor ran.
     */
    public final Object wrapped;

    public SessionSourceAdapter(String name) {
        this.wrapped = name;
    }

    public SessionSourceAdapter(SessionSource wrapped) {
        this.wrapped = wrapped;
    }

    public SessionSourceAdapter() {
        this.wrapped = new HashMap();
    }

    // Only valid when this adapter wraps a SessionSource.
    @Override
    public SQLiteConnection open(String name) {
        // Any wrapped type other than SessionSource makes this cast throw. The name argument is
        // ignored.
        return new SessionDatabase(((SessionSource) this.wrapped).openSession());
    }

    /**
     * Always reports version 0.
     */
    public long getVersion(KProperty propertyRef) {
        return 0L;
    }
}
