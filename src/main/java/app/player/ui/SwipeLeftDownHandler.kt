/*
 * Function object whose work depends on index. Index 0 applies a queue-screen gesture, 1 applies a
 * now-playing gesture, and any other index runs a raw SQL query. Untyped fields are cast per
 * branch, so a wrong index or argument type throws ClassCastException.
 */
package app.player.ui

import androidx.room.RoomRawQuery
import androidx.sqlite.SQLiteConnection
import app.viewmodel.BaseAdViewModel as LifecycleBehavior
import app.gesture.GestureBinder as ActionBehavior
import app.library.dao.LibraryQueryDao as QueryDaoImpl
import app.miniplayer.MiniPlayerController as NowPlayingPresenter
import app.miniplayer.MiniPlayerSettings as NowPlayingState
import app.miniplayer.PlayerController as NowPlayingView
import app.player3.applyGesturesFull
import app.ui.queue.BaseQueueView

class SwipeLeftDownHandler(private val subject: Any?,
                           private val source: Any?,
                           private val target: Any?,
                           private val index: Int) : (Any?) -> Any? {

  override fun invoke(value: Any?): Any? {
    when (index) {
      // The value is the gesture id, and the presenter supplies the context and the ActionBehavior
      // registered under the LifecycleBehavior key.
      0 -> {
        val gesture = value as Int
        val presenter = source as PlayerScreen
        val context = presenter.context
        val behavior = presenter.getBehavior(LifecycleBehavior::class, ActionBehavior::class)
        val state = subject as QueueState
        state.applyGesturesFull(context, target as BaseQueueView, behavior, "swipe_left_1", gesture)
      }

      1 -> {
        val gesture = value as Int
        val presenter = source as NowPlayingPresenter
        val context = presenter.context
        val behavior = presenter.getBehavior(LifecycleBehavior::class, ActionBehavior::class)
        val state = subject as NowPlayingState
        state.applyGesturesFull(context, target as NowPlayingView, behavior, "swipe_down_1", gesture)
      }

      else -> {
        // Here subject is the SQL text and value is the connection. Each step reads one row into
        // the list, and finally closes the statement even if binding or reading throws.
        val query = source as RoomRawQuery
        val dao = target as QueryDaoImpl
        val statement = (value as SQLiteConnection).prepare(subject as String)
        try {
          query.getBindingFunction().invoke(statement)
          val list = ArrayList<Any?>()
          while (statement.step()) {
            list.add(dao.readEntity(statement))
          }
          return list
        } finally {
          statement.close()
        }
      }
    }
    // The gesture branches return Unit; only the query branch returns a list.
    return Unit
  }
}
