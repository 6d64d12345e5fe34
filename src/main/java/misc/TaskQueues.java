/*
 * Holds a sequence counter and three untyped ConcurrentLinkedDeque queues for other code to share,
 * plus a default log tag; the class has no methods that touch them.
 */
package misc;

import app.helpers.LogTagged;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class TaskQueues implements LogTagged {

    public long sequence;

    public final ConcurrentLinkedDeque queueFirst = new ConcurrentLinkedDeque();

    public final ConcurrentLinkedDeque queueSecond = new ConcurrentLinkedDeque();

    public final ConcurrentLinkedDeque queueThird = new ConcurrentLinkedDeque();


    @Override
    public String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }
}
