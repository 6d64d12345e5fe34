/*
 * Applies album-level tag edits for a set of track ids in one Room transaction. Input ids are
 * resolved to tracks, unresolved ones are dropped, and albums are queried with the same id list.
 * Genres and artists are then rewritten from the tracks, and album artists from the albums. Album
 * fields are rewritten only when their input keys are present. The worker always reports success,
 * even when no trackIds were given.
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

public final class TagAlbumDbUpdateWorker extends TagDbUpdateWorker {
  public TagAlbumDbUpdateWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public final ListenableWorker.Result doWork() {
    long[] trackIds = getInputData().getLongArray("trackIds");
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
        // Genre and artist updates need at least one resolved track; the album block depends
        // only on albums.
        if (!tracks.isEmpty()) {
          updateGenres(tracks);
          updateArtists(tracks, albums);
        }
        // updateAlbumArtists is called whenever albums were found, but it writes nothing unless an
        // albumArtist input is given.
        if (!albums.isEmpty()) {
          updateAlbumArtists(albums);
          // Albums themselves are rewritten only when an "album", "year" or "albumSort" input is
          // present.
          if (hasAnyInputKey(Arrays.asList("album", "year", "albumSort"))) {
            updateAlbums(albums);
          }
        }
        return Unit.INSTANCE;
      });
    }

    // Null here means the input had no trackIds.
    if (transactionResult == null) {
      Logger.info(this, "No track ids selected for db update");
    }

    return ListenableWorker.Result.success();
  }
}
