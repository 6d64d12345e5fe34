/*
 * Acts as one function object whose kind picks the action invoke runs. Kinds 0 to 2 cast the
 * argument to Int and pass it to applyGesturesFull under a fixed key, along with a handler looked
 * up through the owner. The key is "swipe_down_1" for kinds 0 and 2 and "tap_double_1" for kind 1.
 * Any other kind prepares the SQL text held in receiver on the given connection, binds it with the
 * owner query's binding function and returns the first album row or null. The gesture kinds return
 * Unit.
 */
package app.bottomnav2

import app.contract.MediaHost
import app.contract.MiniPlayerModel
import app.contract.MiniPlayerPresenter
import androidx.sqlite.SQLiteConnection
import app.gesture.GestureBinder
import app.viewmodel.BaseAdViewModel
import app.library.dao.AlbumDaoImpl
import data.model.Album
import app.ui.queue.LibraryView
import app.player3.GestureController as PlayerHost
import app.player3.applyGesturesFull
import app.player.ui.PlayerScreen
import androidx.room.RoomRawQuery as QuerySpec

internal class SwipeDownGestureHandler(
  val receiver: Any?,
  val owner: Any?,
  val target: Any?,
  val kind: Int
) : (Any?) -> Any? {

  operator override fun invoke(p0: Any?): Any? {
    when (kind) {
      0 -> {
        // Throws if p0 is not a non-null Int; kinds 1 and 2 cast the same way.
        val first = p0 as Int
        val context = (owner as BottomNavFragment).context
        val registry = owner.findHandler(BaseAdViewModel::class, GestureBinder::class)
        val offset = first

        (receiver as BottomNavState).applyGesturesFull(
          context, (target as FragmentHost),
          registry,
          "swipe_down_1", offset
        )
      }

      1 -> {
        val first = p0 as Int
        val context = (owner as PlayerScreen).context
        val registry = owner.findHandler(BaseAdViewModel::class, GestureBinder::class)
        val offset = first

        (receiver as PlayerHost).applyGesturesFull(
          context, (target as LibraryView),
          registry,
          "tap_double_1", offset
        )
      }

      2 -> {
        val first = p0 as Int
        val context = (owner as MiniPlayerPresenter).context
        val registry = owner.findHandler(BaseAdViewModel::class, GestureBinder::class)
        val offset = first

        (receiver as MiniPlayerModel).applyGesturesFull(
          context, (target as MediaHost),
          registry,
          "swipe_down_1", offset
        )
      }

      else -> {
        // This branch takes every kind above 2, so p0 must be a SQLiteConnection here.
        val database = p0 as SQLiteConnection
        val query = owner as QuerySpec
        val dao = target as AlbumDaoImpl
        val query2 = receiver as String
        // The SQL comes from receiver, while owner supplies only the binding function that sets
        // the parameters before the first step.
        val cursor = database.prepare(query2)
        try {
          query.getBindingFunction().invoke(cursor)
          val a: Album?
          if (cursor.step()) {
            // Only the first row is read and extra rows are ignored; with no rows the result is
            // null.
            a = dao.readAlbum(cursor)
          } else {
            a = null
          }
          return a
        } finally {
          // Closes the statement whether binding, stepping or reading succeeds or throws.
          cursor.close()
        }
      }
    }
    // Reached only by kinds 0 to 2, since the query branch returns directly.
    return Unit
  }

}
