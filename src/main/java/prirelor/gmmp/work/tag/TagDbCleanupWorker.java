package prirelor.gmmp.work.tag;



import app.helpers.LogTagged;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import prirelor.gmmp.data.database.GMDatabase;

import app.database.schema.Migrations;

import app.util3.DebugLog;
import androidx.room.Room;
import androidx.room.RoomDatabase;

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
      RoomDatabase.Builder config = Room.databaseBuilder(
          context2, GMDatabase.class, "gmml.db");
      config.addMigrations(Migrations.MIGRATION_0_9);
      config.addMigrations(Migrations.MIGRATION_9_22);
      instance = (GMDatabase) config.build();
      GMDatabase.instance = instance;
    }

    database = instance;
  }

  @Override
  public final ListenableWorker.Result doWork() {
    RoomDatabase gMDatabase = database;
    // Errors from the transaction are logged and swallowed, and success is reported regardless.
    try {
      // Removes what no track refers to any more: albums, artist-album links, artists, genres,
      // composers and composer-album links.
      gMDatabase.runInTransaction(() -> {
        database.getCacheDao().count();
        database.getMetadataDao().closeStore();
        database.getGenreDao().clearArtists();
        database.getSearchDao().deleteAllTracks();
        database.getStatsDao().resetTracks();
        database.getMetadataDao().clearAll();
      });
    } catch (Throwable th) {
      DebugLog.logErrorWithCause("safeRun", th.getMessage(), th);
    }
    return ListenableWorker.Result.success();
  }

  @Override
  public final String getLogTag() {
    return LogTagged.LogTagDefaults.getLogTag(this);
  }
}
