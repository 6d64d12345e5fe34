/*
 * Sets album art for the album found for a set of track ids, inside one Room transaction. The
 * input ids are resolved to tracks, and ids with no track are skipped. Albums are queried with the
 * same id list. Only the first album and the first resolved track are passed on, and only when an
 * albumArt input key is present. The worker reports success whether or not anything was updated.
 */
package prirelor.gmmp.work.tag;

import app.common.AppUtils;

import prirelor.gmmp.util.Logger;

import app.coroutine.MediaUtils;
import app.query.TrackColumn;
import data.model.Album;
import data.model.Track2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.ArraysKt;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public final class TagAlbumArtDbUpdateWorker extends TagDbUpdateWorker {
  public TagAlbumArtDbUpdateWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public final ListenableWorker.Result doWork() {
    long[] trackIds = getInputData().getLongArray("trackIds");
    // Stays null when the input has no trackIds, which is the case logged below.
    Boolean transactionResult = null;
    if (trackIds != null) {
      final long[] ids = trackIds;
      transactionResult = AppUtils.runInRoomTransaction(database, db -> {
        ArrayList<Track2> tracks = new ArrayList<>();
        for (long id : ids) {
          Track2 track = getTrackById(id);
          if (track != null) {
            tracks.add(track);
          }
        }
        List<Album> albums = database.getCacheDao().query(MediaUtils.inCondition(TrackColumn.ID, ArraysKt.toList(ids)));
        if (hasAnyInputKey(Collections.singletonList("albumArt")) && !tracks.isEmpty() && !albums.isEmpty()) {
          updateAlbumArt(albums.get(0), tracks.get(0));
        }
        return Unit.INSTANCE;
      });
    }

    if (transactionResult == null) {
      Logger.info(this, "No track ids selected for db update");
    }

    return ListenableWorker.Result.success();
  }
}
