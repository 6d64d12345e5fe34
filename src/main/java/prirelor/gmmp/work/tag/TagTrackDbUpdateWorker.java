/*
 * Runs as a WorkManager job that loads the track of each id in its input and writes the edited
 * fields of those tracks inside one database transaction, through the inherited getTrackById,
 * database and updateTrackFields. The job returns success even when nothing was written or the
 * update failed.
 */
package prirelor.gmmp.work.tag;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.coroutine.MediaUtils;
import app.query.TrackColumn;
import app.util3.DebugLog;
import data.model.Album;
import data.model.Track2;
import prirelor.gmmp.data.database.GMDatabase;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Applies the edited track fields (title, number, disc, year, rating...) to the track rows.
 */
public final class TagTrackDbUpdateWorker extends TagDbUpdateWorker {
  public TagTrackDbUpdateWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public final ListenableWorker.Result doWork() {
    long[] trackIds = getInputData().getLongArray("trackIds");
    // Without a "trackIds" input array the job does no work and still succeeds.
    if (trackIds != null) {
      ArrayList<Track2> tracks = new ArrayList<>(trackIds.length);
      for (long id : trackIds) {
        tracks.add(getTrackById(id));
      }

      // Ids with no stored track come back null and are dropped here; three ids with one unknown
      // leave two tracks.
      tracks = new ArrayList<>(CollectionsKt.filterNotNull(tracks));
      if (!tracks.isEmpty()) {
        GMDatabase db = database;
        List<Album> albums = db.getCacheDao().findAlbums(
            MediaUtils.inCondition(TrackColumn.ID, ArraysKt.toList(trackIds)));

        // The changes commit together; an exception is logged and rolls them back, and the worker
        // still reports success.
        db.beginTransaction();
        try {
          updateTrackFields(tracks);
          db.setTransactionSuccessful();
        } catch (Exception e) {
          DebugLog.logException("GMDatabase", e);
        } finally {
          db.endTransaction();
        }
      }
    }

    return ListenableWorker.Result.success();
  }
}
