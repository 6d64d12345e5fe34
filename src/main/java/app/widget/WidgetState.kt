/*
 * A read-only snapshot of what an app widget draws, along with the context and manager used to
 * push it. The updater sends one copy per widget id.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import art.AlbumArtModel as ArtKey
import app.media.Track2 as Track
import app.util6.Pair2

data class WidgetState(
        val context: Context,
        val appWidgetManager: AppWidgetManager,
        val widgetId: Int,
        val track: Track?,
        val nextTrack: Track?,
        val playState: Int,
        val shuffleState: Int,
        val repeatState: Int,
        val albumArt: ArtKey?,
        val queueState: Pair2<Int, Int>
)
