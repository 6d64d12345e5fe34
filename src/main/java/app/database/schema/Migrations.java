package app.database.schema;

import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.ContentValues;

public final class Migrations {
    public static final MigrationV0To9 MIGRATION_0_9;
    public static final MigrationV9To22 MIGRATION_9_22;

    static {
        MIGRATION_0_9 = new MigrationV0To9(0, 9);
        MIGRATION_9_22 = new MigrationV9To22(9, 22);
    }

    /**
     * Sets the column to the value in every tracks row where it is NULL. Values other than Integer
     * or String are ignored and nothing is written.
     */
    public static final void setDefaultValue(SupportSQLiteDatabase database, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            if (!(value instanceof String)) {
                return;
            }

            values.put(column, (String) value);
        }

        database.update("tracks", 5, values, column.concat(" IS NULL"), (Object[]) null);
    }
}
