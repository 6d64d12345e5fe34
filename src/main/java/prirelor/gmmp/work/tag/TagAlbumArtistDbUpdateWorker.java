package prirelor.gmmp.work.tag;

import app.common.AppUtils;

import app.lambda.TagUpdateCallback;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public final class TagAlbumArtistDbUpdateWorker extends TagDbUpdateWorker {
  public TagAlbumArtistDbUpdateWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public final ListenableWorker.Result doWork() {
    // No input is checked here, and the transaction result is ignored. Success is always reported.
    // Missing trackIds leave the database untouched.
    long[] trackIds = getInputData().getLongArray("trackIds");
    if (trackIds != null) {
      AppUtils.runInRoomTransaction(database, new TagUpdateCallback(0, this, trackIds));
    }
    return ListenableWorker.Result.success();
  }
}
