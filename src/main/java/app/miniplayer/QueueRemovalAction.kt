/*
 * Acts as a one-argument callback whose meaning depends on mode. Mode 0 re-applies the mini
 * player's gestures after the swipe-left preference changes, and any other mode moves a queue item
 * to another item's slot in the database. The three constructor values are cast to different types
 * in each mode, so passing the wrong kind throws ClassCastException.
 */
package app.miniplayer

import app.gesture.GestureBinder
import app.player3.GestureController
import app.queue4.QueueManager
import app.viewmodel.BaseAdViewModel
import data.model.QueueItem
import prirelor.gmmp.data.database.GMDatabase

class QueueRemovalAction(private val queueOwner: Any,
                         private val item: Any,
                         private val newItem: Any,

                         private val mode : Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {

        when (mode) {
            0 -> {
                p1 as Int

                val presenter = item as MiniPlayerController

                GestureController.GestureHelper.applyGesturesFull(
                    queueOwner as MiniPlayerSettings,
                    presenter.context,
                    newItem as PlayerController,
                    presenter.findHandler(BaseAdViewModel::class, GestureBinder::class),
                    "swipe_left_1",
                    p1
                )
            }

            else -> {
                p1 as GMDatabase

                val queueManager = queueOwner as QueueManager
                val queueItem = item as QueueItem

                // Deleted first, so the UPDATE below does not shift this row along with the
                // others.
                queueManager.queueDao.delete(arrayOf(queueItem))

                val calculatedPosition =
                    if (queueItem.shufflePosition == -1) queueItem.position else queueItem.shufflePosition

                val context = queueManager.context
                val database = GMDatabase.getInstance(context.applicationContext)

                // Rows after the removed item's slot close the gap. With the item at 5, rows 6, 7
                // and 8 become 5, 6 and 7.
                database.openHelper.writableDatabase.execSQL(
                    (if (queueManager.isShuffle)
                        "Update queue_table set queue_shuffle_position=queue_shuffle_position-1 where queue_shuffle_position>="
                    else
                        "Update queue_table set queue_position=queue_position-1 where queue_position>=") + calculatedPosition
                )

                val shuffle = queueManager.isShuffle
                val target = newItem as QueueItem
                // Only the slot of the active order, shuffle or linear, takes the target's value.
                if (shuffle) {
                    queueItem.shufflePosition = target.shufflePosition
                } else {
                    queueItem.position = target.position
                }

                val shufflePosition = queueItem.shufflePosition
                // Uses the same -1 fallback as above and runs before the row is inserted again.
                queueManager.shiftPositions(1, if (shufflePosition == -1) queueItem.position else shufflePosition)

                // The row is written back from memory, at its new slot.
                queueManager.queueDao.insert(queueItem)
            }
        }
    }
}
