package helpers;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Database helpers of the schema migrations.
 */
public final class DefaultErrorHandler {

    private DefaultErrorHandler() {
    }

    /** Runs each statement in order on the database. */
    public static void executeAll(SupportSQLiteDatabase database, String... statements) {
        for (String statement : statements) {
            database.execSQL(statement);
        }
    }
}
