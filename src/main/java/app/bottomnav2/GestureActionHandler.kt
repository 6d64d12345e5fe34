/*
 * Acts as one function object whose kind, fixed at construction, picks which of six unrelated
 * actions invoke runs on its argument, with receiver, owner and target cast to whatever that kind
 * needs. Kinds 0 to 2 pass the Int argument to applyGesturesFull under a fixed gesture key, along
 * with a handler looked up through the owner. Kind 3 saves a DSP state, and kind 4 reads at most
 * one genre row from a SQLite connection. Every other kind, negative ones included, builds a
 * palette background from the argument and loads it into an ImageView. A wrong kind or argument
 * type fails with a cast exception rather than being skipped.
 */
package app.bottomnav2

import android.content.Context
import android.widget.ImageView
import androidx.palette.graphics.Palette as BitmapHolder
import app.background.PaletteBackgroundLoader
import app.contract.MediaHost
import app.contract.MiniPlayerModel
import app.contract.MiniPlayerPresenter
import androidx.sqlite.SQLiteConnection
import dsp.DspController
import dsp.DspEffect as DspState
import app.gesture.GestureBinder
import app.viewmodel.BaseAdViewModel
import app.library.dao.GenreDaoImpl
import data.model.Release as Genre
import app.ui.queue.LibraryView
import app.player3.GestureController as PlayerHost
import app.player.ui.PlayerScreen
import androidx.room.RoomRawQuery as QuerySpec
import app.logging.logError
import app.logging.logDebug
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

internal class GestureActionHandler(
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
        // The cast on the line above smart-casts owner, so findHandler is reached without casting
        // again.
        val registry = owner.findHandler(BaseAdViewModel::class, GestureBinder::class)
        val offset = first

        (receiver as BottomNavState).applyGesturesFull(
          context, (target as FragmentHost),
          registry,
          "swipe_right_1", offset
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
          "long_press_1", offset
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
          "swipe_right_1", offset
        )
      }

      3 -> {
        (receiver as DspState).logDebug("saving current eq state")
        // Receiver is used only for the debug log; the state that gets saved is target, handed to
        // the owner's saveEqState.
        val state = target as DspState
        (owner as DspController).saveEqState(state)
      }

      4 -> {
        val database = p0 as SQLiteConnection
        val query = owner as QuerySpec
        val dao = target as GenreDaoImpl
        val query2 = receiver as String
        // The SQL text comes from receiver, while owner supplies only the binding function, which
        // fills the prepared statement's parameters before the first step.
        val cursor = database.prepare(query2)
        try {
          query.getBindingFunction().invoke(cursor)
          val a: Genre?
          if (cursor.step()) {
            // Only the first row is read and any further rows are ignored; an empty result returns
            // null.
            a = dao.readGenre(cursor)
          } else {
            a = null
          }
          return a
        } finally {
          // Runs even when binding or reading throws, so the statement is closed on every path.
          cursor.close()
        }
      }

      else -> {
        val palette = receiver as PaletteBackgroundLoader
        val localContext = owner as Context
        val imageView = target as ImageView
        // A null artwork leaves the view untouched, and the call still returns Unit.
        val artwork = p0 as BitmapHolder?

        if (artwork != null) {
          try {
            val pickFallbackColor = palette.pickFallbackColor(artwork)
            // The accent pick takes the fallback color as an input, so the fallback must be
            // computed first.
            val pickAccentColor = palette.pickAccentColor(artwork, pickFallbackColor)
            val background = palette.createPaletteBackground(localContext, pickFallbackColor, pickAccentColor)

            // The generated background is not written to Glide's disk cache, and
            // Glide.with(imageView) ties the request to that view.
            Glide.with(imageView)
              .load(background)
              .apply(
                RequestOptions()
                  .diskCacheStrategy(DiskCacheStrategy.NONE)
              )
              .into(imageView)
          } catch (e: Throwable) {
            // Any failure in color picking or loading is logged under "safeRun" and swallowed, so
            // the caller still gets Unit.
            logError("safeRun", e.message, e)
          }
        }

        return Unit
      }
    }
    // Reached by kinds 0 to 3, which produce no value.
    return Unit
  }
}
