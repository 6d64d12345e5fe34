/*
 * Dispatches on callbackType, which is set at construction. Types 0, 1 and 2 apply a swipe-down or
 * long-press gesture at the position passed to invoke, each for a different host kind, and return
 * Unit. Any other type runs SQL text on the SQLiteConnection passed to invoke. It returns an
 * ArrayList with one entity per result row, read by the LibraryQueryDao.
 */
package app.folderbrowser

import androidx.room.RoomRawQuery
import androidx.sqlite.SQLiteConnection
import app.viewmodel.BaseAdViewModel as Behavior
import app.bottomnav2.BottomNavFragment
import app.bottomnav2.BottomNavState
import app.bottomnav2.FragmentHost
import app.gesture.GestureBinder
import app.player3.GestureController
import app.library.dao.LibraryQueryDao
import app.player3.GestureController as ListGestureState
import app.player3.ContextProvider as ListHostView
import app.ui.presenter.ListPresenter

class GestureCallback(
        private val gestureContext: Any,
        private val param: Any,
        private val gestureHost: Any,
        private val callbackType: Int
): (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (callbackType) {
            0 -> {
                val position = p1 as Int
                (param as FolderFragment).let { fragment ->
                    val binder = fragment.findHandler(Behavior::class, GestureBinder::class) as GestureBinder
                    GestureController.GestureHelper.applyGesturesFull(gestureContext as FolderBrowserPresenter,
                            fragment.context, gestureHost as AlbumListView,
                            binder,
                            "swipe_down_1", position)
                }
            }
            1 -> {
                val position = p1 as Int
                (param as BottomNavFragment).let { fragment ->
                    val binder = fragment.findHandler(Behavior::class, GestureBinder::class) as GestureBinder
                    GestureController.GestureHelper.applyGesturesFull(gestureContext as BottomNavState,
                            fragment.context, gestureHost as FragmentHost,
                            binder,
                            "long_press_1", position)
                }
            }
            2 -> {
                val position = p1 as Int
                (param as ListPresenter<*, *>).let { presenter ->
                    val binder = presenter.findHandler(Behavior::class, GestureBinder::class) as GestureBinder
                    GestureController.GestureHelper.applyGesturesFull(gestureContext as ListGestureState,
                            presenter.context, gestureHost as ListHostView,
                            binder,
                            "long_press_1", position)
                }
            }
            else -> {
                // Runs the raw query and converts every result row.
                val rawQuery = param as RoomRawQuery
                val dao = gestureHost as LibraryQueryDao
                // gestureContext holds the SQL text, which is prepared on the connection supplied
                // to this call.
                val statement = (p1 as SQLiteConnection).prepare(gestureContext as String)
                try {
                    // Arguments are bound before the first step, so the query never runs with its
                    // parameters unbound.
                    rawQuery.getBindingFunction().invoke(statement)
                    val result = ArrayList<Any?>()
                    // step returns true once per row and false at the end, so an empty result
                    // yields an empty list.
                    while (statement.step()) {
                        result.add(dao.readEntity(statement))
                    }
                    return result
                } finally {
                    // The statement is closed whether binding, stepping or reading succeeds or
                    // throws.
                    statement.close()
                }
            }
        }
        return Unit
    }
}
