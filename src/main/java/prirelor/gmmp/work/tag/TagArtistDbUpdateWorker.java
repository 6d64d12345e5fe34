/*
 * Applies artist tag edits for a set of track ids. Tracks are resolved one id at a time and nulls
 * are removed. When at least one track remains, the albums for the same ids are queried, and
 * genres and artists are updated inside a manually opened transaction. A failure in either update
 * is logged, and the transaction ends without being marked successful, so its changes are rolled
 * back. The worker reports Success in every case.
 */
package prirelor.gmmp.work.tag;

import app.query.TrackColumn;

import app.coroutine.MediaUtils;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import prirelor.gmmp.data.database.GMDatabase;

import data.model.Album;
import data.model.Track2;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import app.util3.DebugLog;

public final class TagArtistDbUpdateWorker extends TagDbUpdateWorker {
  public TagArtistDbUpdateWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public final ListenableWorker.Result doWork() {
    long[] trackIds = getInputData().getLongArray("trackIds");
    if (trackIds != null) {
      ArrayList<Track2> tracks = new ArrayList<>(trackIds.length);
      for (long id : trackIds) {
        tracks.add(getTrackById(id));
      }

      // Ids with no track are dropped here; if none remain, nothing is queried or written.
      tracks = new ArrayList(CollectionsKt.filterNotNull(tracks));
      if (!tracks.isEmpty()) {
        GMDatabase db = database;
        List<Album> albums = db.getCacheDao().query(
            MediaUtils.inCondition(TrackColumn.ID, ArraysKt.toList(trackIds)));

        db.beginTransaction();
        try {
          updateGenres(tracks);
          updateArtists(tracks, albums);
          db.setTransactionSuccessful();
        } catch (Exception e) {
          DebugLog.logException("GMDatabase", e);
        } finally {
          db.endTransaction();
        }
      }
    }

    return new ListenableWorker.Result.Success();
  }
}
