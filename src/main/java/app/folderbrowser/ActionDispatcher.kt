/*
 * Packs six callback bodies into one function object. Ids 0 to 4 read an Int default action, look
 * up a GestureBinder on the host in arg2, and call
 * GestureController.GestureHelper.applyGesturesFull with the target, context, arg3, binder, a
 * fixed gesture key and the default. Id 5 runs the SQL in arg1 and maps every row to a track. Any
 * other id builds a background from a Palette and loads it into a CrossfadeImageView through
 * Glide. A mismatched construction throws ClassCastException when invoked, because each branch
 * casts the args and p1 to its own types.
 */
package app.folderbrowser

import android.content.Context
import app.background.PaletteBackgroundLoader
import app.contract.MediaHost
import app.contract.MiniPlayerModel
import app.contract.MiniPlayerPresenter
import androidx.sqlite.SQLiteConnection
import app.gesture.GestureBinder
import app.library.dao.TrackDao
import app.miniplayer.MiniPlayerController
import app.miniplayer.PlayerController as MiniPlayerView
import app.miniplayer.PlayerController
import androidx.palette.graphics.Palette
import app.player3.GestureController as PlayerGestureTarget
import app.player.ui.PlayerScreen
import app.player3.GestureController
import androidx.room.RoomRawQuery as QuerySpec
import app.bottomnav2.BottomNavFragment
import app.bottomnav2.BottomNavState
import app.bottomnav2.FragmentHost
import app.ui.queue.LibraryView
import app.util3.DebugLog
import app.viewmodel.BaseAdViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import prirelor.gmmp.ui.shared.view.CrossfadeImageView

// Several lambda bodies share this class; [actionId] selects the one that runs.
class ActionDispatcher(val arg1: Any?, val arg2: Any?, val arg3: Any?, val actionId: Int) : (Any?) -> Any? {
    /**
     * What p1 must be depends on actionId: an Int for ids 0 to 4, a SQLiteConnection for 5, and a
     * Palette or null otherwise. Id 5 returns the row list; every other branch returns Unit.
     */
    override fun invoke(p1: Any?): Any? {
        return when (actionId) {
            0 -> {
                val defaultAction = p1 as Int
                val collector = arg2 as ListCollector
                val ctx = collector.context
                // The lookup is cast to a non-null GestureBinder, so a null result from
                // findHandler throws NullPointerException before any gesture is applied. The same
                // holds in branches 1 to 4.
                val binder = collector.findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder
                val presenter = arg1 as FolderBrowserPresenter
                // defaultAction passes through unchanged. The gesture branches differ only in the
                // key ("swipe_right_1", "swipe_left_1", "swipe_up_1", "tap_double_1") and in the
                // types the args are cast to.
                GestureController.GestureHelper.applyGesturesFull(
                    presenter,
                    ctx,
                    arg3 as LyricUpdater,
                    binder,
                    "swipe_right_1",
                    defaultAction,
                )
                Unit
            }
            1 -> {
                val defaultAction = p1 as Int
                val fragment = arg2 as BottomNavFragment
                val ctx = fragment.context
                val binder = fragment.findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder
                val state = arg1 as BottomNavState
                GestureController.GestureHelper.applyGesturesFull(
                    state,
                    ctx,
                    arg3 as FragmentHost,
                    binder,
                    "swipe_left_1",
                    defaultAction,
                )
                Unit
            }
            2 -> {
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
                    "swipe_up_1",
                    defaultAction,
                )
                Unit
            }
            3 -> {
                val defaultAction = p1 as Int
                val fragment = arg2 as MiniPlayerPresenter
                val ctx = fragment.context
                val binder = fragment.findHandler(BaseAdViewModel::class, GestureBinder::class) as GestureBinder
                val state = arg1 as MiniPlayerModel
                // Ids 1 and 3 both use "swipe_left_1" and differ only in the host and the objects
                // passed as target and view.
                GestureController.GestureHelper.applyGesturesFull(
                    state,
                    ctx,
                    arg3 as MediaHost,
                    binder,
                    "swipe_left_1",
                    defaultAction,
                )
                Unit
            }
            4 -> {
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
                    "tap_double_1",
                    defaultAction,
                )
                Unit
            }
            5 -> {
                val query = arg2 as QuerySpec
                val dao = arg3 as TrackDao
                val reader = p1 as SQLiteConnection
                // arg1 holds the SQL text, and arg2 holds the RoomRawQuery whose binding function
                // fills the statement's parameters. Binding must run before the first step, or the
                // statement runs with its parameters unbound.
                val cursor = reader.prepare(arg1 as String)
                try {
                    query.getBindingFunction().invoke(cursor)
                    val items = mutableListOf<Any?>()
                    // An empty result yields an empty list, never null.
                    while (cursor.step()) {
                        items.add(TrackDao.trackFromCursor(cursor))
                    }
                    items
                } finally {
                    cursor.close()
                }
            }
            else -> {
                val loader = arg1 as PaletteBackgroundLoader
                val imgContext = arg2 as Context
                val imgView = arg3 as CrossfadeImageView
                val palette = p1 as Palette?
                if (palette != null) {
                    try {
                        // The fallback colour is picked first because the accent pick takes it as
                        // input.
                        val fallbackColor = PaletteBackgroundLoader.pickFallbackColor(loader, palette)
                        val accentColor = PaletteBackgroundLoader.pickAccentColor(loader, palette, fallbackColor)
                        val backgroundDrawable = loader.createPaletteBackground(imgContext, fallbackColor, accentColor)
                        // DiskCacheStrategy.NONE makes Glide neither read nor write its disk cache
                        // for this request.
                        imgView.loadInto(
                            Glide.with(imgView).load(backgroundDrawable).apply(
                                RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                            )
                        )
                    } catch (e: Throwable) {
                        // Any Throwable from colour picking, drawable creation or the load is
                        // logged under "safeRun" and swallowed, so the callback still returns
                        // Unit.
                        DebugLog.error("safeRun", e.message, e)
                    }
                }
                Unit
            }
        }
    }
}
