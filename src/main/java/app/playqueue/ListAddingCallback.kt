/*
 * When invoked, adds the given PlayQueueItem to the pending store's items, ignoring the argument,
 * but only if the list subject has no subscribers at that moment; otherwise the call does nothing.
 */
package app.playqueue

import app.pending.PendingItemStore
import permission.PermissionResult
import app.rx.subjects.SimpleSubject
import kotlin.jvm.internal.Lambda

class ListAddingCallback(private val listSource: SimpleSubject<List<PermissionResult>>, private val target: PendingItemStore, private val item: PlayQueueItem) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // Only queue the item while nobody is subscribed to the source.
        if (listSource.subscribers.get().size == 0) {
            val playQueueItem = item

            target.items.add(playQueueItem)
        }
    }
}
