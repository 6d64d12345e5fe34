/*
 * Holds the two schema migrations as single shared instances, exposed under several alias fields
 * that point to those same objects. A helper sets NULL values of a tracks column to a default.
 */
package app.database.schema;

import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.ContentValues;

public final class Migrations {
    public static final MigrationV0To9 MIGRATION_0_9;
    public static final MigrationV9To22 MIGRATION_9_22;

    static {
        // Static initializers run in text order and the aliases below read these fields, so this
        // block must stay above them or the aliases would be null.
        MIGRATION_0_9 = new MigrationV0To9(0, 9);
        MIGRATION_9_22 = new MigrationV9To22(9, 22);
    }

    // The same two migrations under the other names the database builders use.
    public static final MigrationV0To9 FIRST = MIGRATION_0_9, primary = MIGRATION_0_9, first = MIGRATION_0_9,
            firstMigration = MIGRATION_0_9, migration0To9 = MIGRATION_0_9, MIGRATION_V0_TO_9 = MIGRATION_0_9,
            FIRST_MIGRATION = MIGRATION_0_9;
    public static final MigrationV9To22 SECOND = MIGRATION_9_22, secondary = MIGRATION_9_22, second = MIGRATION_9_22,
            secondMigration = MIGRATION_9_22, migration9To22 = MIGRATION_9_22, MIGRATION_V9_TO_22 = MIGRATION_9_22,
            SECOND_MIGRATION = MIGRATION_9_22;

    /** The same as setDefaultValue. */
    public static final void fillNulls(SupportSQLiteDatabase database, String column, Object value) {
        setDefaultValue(database, column, value);
    }

    public static final void setDefaultValue(SupportSQLiteDatabase database, String column, Object value) {
        ContentValues values = new ContentValues();
        // Only Integer and String values are written; any other type, including null, returns
        // without touching the table.
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            if (!(value instanceof String)) {
                return;
            }

            values.put(column, (String) value);
        }

        // Only rows where the column IS NULL change. The column name is concatenated into the SQL
        // unquoted. Conflict algorithm 5 is CONFLICT_REPLACE.
        database.update("tracks", 5, values, column.concat(" IS NULL"), (Object[]) null);
    }
}
