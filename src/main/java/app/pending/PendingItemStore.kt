package app.pending

import app.playqueue.PlayQueueItem

/**
 * Keeps the listeners that asked for a result before anyone was subscribed to it; they are served
 * once the result arrives.
 */
interface PendingItemStore {
    val items: MutableList<PlayQueueItem>
}
