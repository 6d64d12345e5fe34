package prirelor.gmmp.work.tag;

import app.common.AppUtils;

import prirelor.gmmp.util.Logger;

import app.lambda.MultiActionLambda;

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
    Boolean transactionResult = null;
    // Without a "trackIds" array nothing is touched and the message below is logged. The worker
    // reports success either way.
    if (trackIds != null) {
      MultiActionLambda lambda = new MultiActionLambda(0, trackIds, this);
      transactionResult = AppUtils.runInRoomTransaction(database, lambda);
    }

    if (transactionResult == null) {
      Logger.info(this, "No track ids selected for db update");
    }

    return ListenableWorker.Result.success();
  }
}
