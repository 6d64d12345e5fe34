package app.queue4;

import app.media.Playable;

import data.model.QueueItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InsertTrackAction implements Function1 {
  public final QueueManager helper;
  public final Playable item;
  public final int mode;

  public InsertTrackAction(QueueManager queueManager, Playable playable, int i) {
    this.helper = queueManager;
    this.item = playable;
    this.mode = i;
  }

  @Override // kotlin.jvm.functions.Function1
  public final Object invoke(Object obj) {
    long id = this.item.getId();
    QueueManager queueManager = helper;
    // The new item is numbered one past the current queue size.
    QueueItem item = queueManager.createItem(mode, queueManager.getQueueSize() + 1, id);
    int position = item.position;
    // A shuffle position of -1 means the item was made in plain mode, so the plain position is used as the shift start instead.
    queueManager.shiftPositions(1, item.shufflePosition == -1 ? position : item.shufflePosition);
    queueManager.getQueueDao().insert(item);
    // The count is incremented only after the insert call.
    queueManager.setQueueSize(queueManager.getQueueSize() + 1);
    return Unit.INSTANCE;
  }
}
