package prirelor.gmmp.work.tag;

import A3.TransactionUtils;

import C6.CallbackAction;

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
    CallbackAction lambda = new CallbackAction(this, 2);
    TransactionUtils.runInRoomTransaction(database, lambda);
    return new ListenableWorker.Result.Success();
  }
}
