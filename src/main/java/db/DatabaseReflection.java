package db;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;

import lazy.LazyValue;

/** Reflection on the platform SQLite classes, looked up once. */
public final class DatabaseReflection {
    private DatabaseReflection() {
    }

    /** SQLiteDatabase.getThreadSession(), whose return type is the session class; null when absent. */
    public static final LazyValue sessionGetter = new LazyValue(() -> {
        Method method = SQLiteDatabase.class.getDeclaredMethod("getThreadSession");
        method.setAccessible(true);
        return method;
    });
}
