/*
 * Kotlin no-argument callback that rebuilds the helper queue from a session: it resets the queue,
 * enqueues the session's pending tracks, shuffles only when closeMode is 1, and then restores a
 * saved position.
 */
package app.queue4;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CloseSessionAction implements Function0 {
  public final QueueManager helper;
  public final DatabaseSession session;
  public final int closeMode;

  public CloseSessionAction(QueueManager queueManager, DatabaseSession session, int i) {
    this.helper = queueManager;
    this.session = session;
    this.closeMode = i;
  }

  @Override // kotlin.jvm.functions.Function0
  public final Object invoke() {
    QueueManager queue = helper;
    queue.reset();

    DatabaseSession session = this.session;
    queue.enqueueAll(session.pendingTracks);

    if (closeMode == 1)
      queue.shuffleQueue();


    int pendingId = session.nextIndex;
    // nextIndex starts at -1, so a session with no saved index skips this. An index of 0 is
    // skipped as well.
    if (pendingId > 0)
      session.queue.setPosition(pendingId);

    return Unit.INSTANCE;
  }
}
