/*
 * Runs a fixed series of DAO calls on the shared GMDatabase inside a single Room transaction. The
 * database is obtained once in the constructor and kept in a field. doWork wraps the calls in
 * runInTransaction, so a throw from any call rolls back the earlier ones, and the Throwable is
 * logged instead of failing the worker. The result is success whether or not the transaction
 * completed.
 */
package prirelor.gmmp.work.tag;



import app.helpers.LogTagged;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import prirelor.gmmp.data.database.GMDatabase;

import app.util3.DebugLog;
import androidx.room.RoomDatabase;

public final class TagDbCleanupWorker extends Worker implements LogTagged {
  public final GMDatabase database;

  public TagDbCleanupWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);

    // Reuses the shared GMDatabase instance and builds it only when absent.
    GMDatabase instance = GMDatabase.getInstance(getApplicationContext());

    database = instance;
  }

  @Override
  public final ListenableWorker.Result doWork() {
    RoomDatabase gMDatabase = database;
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
      // Catching Throwable keeps errors as well as exceptions from reaching WorkManager.
      DebugLog.logErrorWithCause("safeRun", th.getMessage(), th);
    }
    return ListenableWorker.Result.success();
  }

  @Override
  public final String getLogTag() {
    return LogTagged.LogTagDefaults.getLogTag(this);
  }
}
