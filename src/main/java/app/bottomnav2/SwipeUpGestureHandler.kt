/*
 * Bundles four actions into one function object chosen by kind. Kinds 0 and 1 cast the argument to
 * Int and pass it to applyGesturesFull under "swipe_up_1", along with a handler found through the
 * owner. Kind 2 and every other kind each run one query on the given SQLiteConnection. For those,
 * the SQL comes from receiver and the owner's binding function fills its parameters. Only the
 * first row is read, as an artist for kind 2 or as a playlist file otherwise.
 */
package app.bottomnav2

import app.contract.MediaHost
import app.player3.applyGesturesFull
import app.contract.MiniPlayerModel
import app.contract.MiniPlayerPresenter
import androidx.sqlite.SQLiteConnection
import app.gesture.GestureBinder
import app.viewmodel.BaseAdViewModel
import app.library.dao.ArtistDao as ArtistDaoImpl
import app.library.dao.PlaylistFileDaoImpl
import androidx.room.RoomRawQuery as QuerySpec

internal class SwipeUpGestureHandler(
  val receiver: Any?,
  val owner: Any?,
  val target: Any?,
  val kind: Int
) : (Any?) -> Any? {

  operator override fun invoke(p0: Any?): Any? {
    when (kind) {
      0 -> {
        // Throws if p0 is not a non-null Int; kind 1 casts the same way.
        val first = p0 as Int
        val context = (owner as BottomNavFragment).context
        val registry = owner.findHandler(BaseAdViewModel::class, GestureBinder::class)
        val offset = first

        (receiver as BottomNavState).applyGesturesFull(
          context, (target as FragmentHost),
          registry,
          "swipe_up_1", offset
        )
      }

      1 -> {
        val first = p0 as Int
        val context = (owner as MiniPlayerPresenter).context
        val registry = owner.findHandler(BaseAdViewModel::class, GestureBinder::class)
        val offset = first

        (receiver as MiniPlayerModel).applyGesturesFull(
          context, (target as MediaHost),
          registry,
          "swipe_up_1", offset
        )
      }

      2 -> {
        val query = owner as QuerySpec
        val dao = target as ArtistDaoImpl
        val database = p0 as SQLiteConnection
        val query2 = receiver as String
        // Prepared from receiver's text; the binding function from owner must run before step so
        // the parameters are set.
        val cursor = database.prepare(query2)
        try {
          query.getBindingFunction().invoke(cursor)
          val a: Any?
          if (cursor.step()) {
            // Returns the first row as read by the artist DAO, or null when the query yields
            // nothing; extra rows are ignored.
            a = dao.readArtist(cursor)
          } else {
            a = null
          }
          return a
        } finally {
          // Closes the statement on every path, including a throw from binding or reading.
          cursor.close()
        }
      }

      else -> {
        // Every kind other than 0 to 2 ends up here, with p0 as a SQLiteConnection.
        val query = owner as QuerySpec
        val dao = target as PlaylistFileDaoImpl
        val database = p0 as SQLiteConnection
        val query2 = receiver as String
        val cursor = database.prepare(query2)
        try {
          query.getBindingFunction().invoke(cursor)
          val a: Any?
          if (cursor.step()) {
            a = dao.readPlaylistFile(cursor)
          } else {
            a = null
          }
          return a
        } finally {
          // Follows the same closing rule as the artist query; an empty result gives null.
          cursor.close()
        }
      }
    }
    // The query branches return directly, so only kinds 0 and 1 end here with Unit.
    return Unit
  }
}
