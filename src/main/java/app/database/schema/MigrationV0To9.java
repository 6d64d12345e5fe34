package app.database.schema;

import dbmigration.Migration;

import sqlite.DatabaseHandle;

import app.support.AppUtils;

import app.util3.DebugLog;

import java.util.ArrayList;

public final class MigrationV0To9 extends Migration {
    public MigrationV0To9(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public final void migrate(DatabaseHandle database) {
        int version = this.startVersion;
        ArrayList<String> log = DebugLog.entries;
        // All steps run in one SQLite transaction, starting from startVersion, which is 0 for
        // MIGRATION_0_9.
        AppUtils.runInSqliteTransaction(database, new MigrationStep(version));
    }
}
