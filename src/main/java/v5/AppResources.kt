package v5

import android.content.res.Resources
import app.widgets.ListItem

/**
 * Resources and default row layouts of the middle-generation lists.
 */
object AppResources {
    @JvmStatic
    val resources: Resources?
        get() = app.core.AppResources.resources

    /**
     * The metadata lines of a lyrics header for [layoutMode]; [large] gives the lines of the
     * large (expanded) header.
     */
    @JvmStatic
    fun createMetadataLines(layoutMode: Int, large: Boolean): ListItem = ListItem(layoutMode).apply {
        text = if (large) "<size=20>%tt%\n<size=16>%ar%\n<size=14>%al%" else "<size=16>%tt%\n<size=14>%ar%"
    }
}
