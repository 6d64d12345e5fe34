package prirelor.gmmp.work.tag;

import A0.ActionRunnable;

import N0.AppDatabase;
import N0.DatabaseBuilder;

import R5.LogTagged;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import prirelor.gmmp.data.database.GMDatabase;

import app.database.schema.Migrations;

import X5.DebugLog;

/**
 * Runs one cleanup action inside a database transaction.
 */
public final class TagDbCleanupWorker extends Worker implements LogTagged {
  public final GMDatabase database;

  public TagDbCleanupWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);

    Context context2 = getApplicationContext();
    GMDatabase instance = GMDatabase.instance;
    // Reuses the shared GMDatabase instance and builds it only when absent. The file name and
    // migrations must match TagDbUpdateWorker, because whichever worker runs first creates the
    // shared instance.
    if (instance == null) {
      AppDatabase.DatabaseBuilderConfig config = DatabaseBuilder.databaseBuilder(
          context2, "getApplicationContext(...)", GMDatabase.class, "gmml.db");
      config.addMigration(Migrations.MIGRATION_0_9);
      config.addMigration(Migrations.MIGRATION_9_22);
      instance = (GMDatabase) config.build();
      GMDatabase.instance = instance;
    }

    database = instance;
  }

  @Override
  public final ListenableWorker.Result doWork() {
    AppDatabase gMDatabase = database;
    // Errors from the transaction are logged and swallowed, and success is reported regardless.
    try {
      ActionRunnable task = new ActionRunnable(gMDatabase, 8);
      gMDatabase.runInTransaction(task);
    } catch (Throwable th) {
      DebugLog.logErrorWithCause("safeRun", th.getMessage(), th);
    }
    return new ListenableWorker.Result.Success();
  }

  @Override
  public final String getLogTag() {
    return LogTagged.LogTagDefaults.getLogTag(this);
  }
}
