package a9

import android.content.res.Configuration
import android.content.res.Resources
import android.view.MenuItem
import app.helpers.LogTagged
import prirelor.gmmp.util.Logger

/**
 * Helpers of the middle-generation presenters (prirelor.gmmp.ui.*): logging, menus and the small
 * collection helpers they share.
 */
object ArtistHelpers {

    @JvmStatic
    fun log(source: Any, message: String) = Logger.info(tag(source), message)

    @JvmStatic
    fun logDebug(source: Any, message: String) = Logger.debug(tag(source), message)

    @JvmStatic
    fun logError(source: Any, message: String, error: Throwable? = null) =
        Logger.error(tag(source), message, error)

    private fun tag(source: Any): String = LogTagged.LogTagDefaults.tagFor(source)

    /** The screen's width to height ratio in its current orientation (at least 1). */
    @JvmStatic
    fun aspectRatio(resources: Resources): Float {
        val metrics = resources.displayMetrics
        val long = maxOf(metrics.widthPixels, metrics.heightPixels).toFloat()
        val short = minOf(metrics.widthPixels, metrics.heightPixels).toFloat()
        if (short <= 0f) return 1f
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                metrics.widthPixels >= metrics.heightPixels) long / short else long / short
    }

    /** The visible items of a prepared menu, in order, for a list-style context menu. */
    @JvmStatic
    fun toContextMenuItems(items: List<MenuItem>): List<MenuItem> = items.filter { it.isVisible }

    @JvmStatic
    fun <T> wrapInList(item: T): List<T> = listOf(item)

    @JvmStatic
    fun <T> wrapInSet(item: T): Set<T> = linkedSetOf(item)

    /** The numbers from first to last, both included. */
    @JvmStatic
    fun asIterable(first: Int, last: Int): Iterable<Int> = first..last
}
