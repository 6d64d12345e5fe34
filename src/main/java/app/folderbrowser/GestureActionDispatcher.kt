/*
 * Bundles five callbacks behind one function object. Ids 0 to 2 cast p1 to an Int default action,
 * find a GestureBinder on the host in arg2, and call
 * GestureController.GestureHelper.applyGesturesFull with the target from arg1, the host's context,
 * arg3, the binder and a fixed gesture key. Id 3 runs the SQL text in arg1 and maps every row to a
 * queue item. Any other id runs it too but maps only the first row to a track.
 */
package app.folderbrowser

import androidx.sqlite.SQLiteConnection
import app.gesture.GestureBinder
import app.library.dao.QueueDaoImpl
import app.library.dao.TrackDao
import app.miniplayer.MiniPlayerController
import app.miniplayer.PlayerController as MiniPlayerView
import app.miniplayer.PlayerController
import app.player3.GestureController as PlayerGestureTarget
import app.player.ui.PlayerScreen
import app.player3.GestureController
import androidx.room.RoomRawQuery as QuerySpec
import app.ui.queue.LibraryView
import app.viewmodel.BaseAdViewModel

// Several lambda bodies share this class; [actionId] selects the one that runs.
class GestureActionDispatcher(val arg1: Any?, val arg2: Any?, val arg3: Any?, val actionId: Int) : (Any?) -> Any? {
    /**
     * p1 must be an Int for ids 0 to 2 and a SQLiteConnection otherwise. The query branches return
     * a list or a single track; the gesture branches return Unit.
     */
    override fun invoke(p1: Any?): Any? {
        return when (actionId) {
            0 -> {
                val defaultAction = p1 as Int
                val collector = arg2 as ListCollector
                val ctx = collector.context
                val binder = collector.findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder
                val presenter = arg1 as FolderBrowserPresenter
                GestureController.GestureHelper.applyGesturesFull(
                    presenter,
                    ctx,
                    arg3 as LyricUpdater,
                    binder,
                    "swipe_left_1",
                    defaultAction,
                )
                Unit
            }
            1 -> {
                val defaultAction = p1 as Int
                val screen = arg2 as PlayerScreen
                val ctx = screen.context
                val binder = screen.findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder
                val target = arg1 as PlayerGestureTarget
                GestureController.GestureHelper.applyGesturesFull(
                    target,
                    ctx,
                    arg3 as LibraryView,
                    binder,
                    "swipe_down_1",
                    defaultAction,
                )
                Unit
            }
            2 -> {
                val defaultAction = p1 as Int
                val controller = arg2 as MiniPlayerController
                val ctx = controller.context
                val binder = controller.findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder
                val playerController = arg1 as GestureController
                GestureController.GestureHelper.applyGesturesFull(
                    playerController,
                    ctx,
                    arg3 as MiniPlayerView,
                    binder,
                    "long_press_1",
                    defaultAction,
                )
                Unit
            }
            3 -> {
                val query = arg2 as QuerySpec
                val dao = arg3 as QueueDaoImpl
                val reader = p1 as SQLiteConnection
                val cursor = reader.prepare(arg1 as String)
                try {
                    // The RoomRawQuery's binding function fills the statement's parameters before
                    // the first step. Without it, the statement runs with its parameters unbound.
                    query.getBindingFunction().invoke(cursor)
                    val items = mutableListOf<Any?>()
                    // An empty result yields an empty list, never null.
                    while (cursor.step()) {
                        items.add(QueueDaoImpl.cursorToQueueItem(cursor))
                    }
                    items
                } finally {
                    cursor.close()
                }
            }
            else -> {
                val query = arg2 as QuerySpec
                val dao = arg3 as TrackDao
                val reader = p1 as SQLiteConnection
                val cursor = reader.prepare(arg1 as String)
                try {
                    query.getBindingFunction().invoke(cursor)
                    // Only the first row is read; further rows are ignored, and with no rows the
                    // result is null.
                    if (cursor.step()) TrackDao.trackFromCursor(cursor) else null
                } finally {
                    // Closing in finally releases the statement even when binding or mapping
                    // throws.
                    cursor.close()
                }
            }
        }
    }
}
