package app.database;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** Runs a migration's SQL statements on the database one after another, in the given order. */
public final class SqlBatch {
    private SqlBatch() {
    }

    public static void execAll(SupportSQLiteDatabase database, String... statements) {
        for (String statement : statements) {
            database.execSQL(statement);
        }
    }
}
