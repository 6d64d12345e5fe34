/*
 * Room migration that runs DatabaseMigrationFunction(14) through AppUtils.runInTransaction. Unlike
 * MigrationV0To9 it never reads startVersion, so its work is the same whatever versions it is
 * built with.
 */
package app.database.schema;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.common.AppUtils;

import app.util3.DebugLog;

import app.widget.DatabaseMigrationFunction;

import java.util.ArrayList;

public final class MigrationV9To22 extends Migration {
    public MigrationV9To22(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        ArrayList<String> log = DebugLog.entries;
        AppUtils.runInTransaction(database, new DatabaseMigrationFunction(14));
    }
}
