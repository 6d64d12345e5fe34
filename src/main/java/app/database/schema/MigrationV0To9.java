/*
 * Room migration driven by its own startVersion. migrate passes that version to a MigrationStep
 * run through AppUtils.runInTransaction, so the steps applied depend on the start it was built
 * with.
 */
package app.database.schema;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.common.AppUtils;

import app.util3.DebugLog;

import java.util.ArrayList;

public final class MigrationV0To9 extends Migration {
    public MigrationV0To9(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        int version = this.startVersion;
        ArrayList<String> log = DebugLog.entries;
        AppUtils.runInTransaction(database, new MigrationStep(version));
    }
}
