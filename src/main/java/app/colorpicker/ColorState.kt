package app.colorpicker

import android.appwidget.AppWidgetManager
import android.graphics.Color
import app.dispatch3.MediaHelpers
import app.info.view.ThemeMode
import app.info.view.TrackMetadata
import app.media.Track2
import app.widget.WidgetConfig
import art.Artwork
import core.AppContext
import prirelor.gmmp.R

/**
 * What the widget setup screen edits: the widget and its layout, the configuration that is saved
 * for it, and what the preview shows (the playing track's metadata and cover).
 */
class ColorState {
    /** The widget being set up. */
    @JvmField
    var appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID

    /** The layout the widget host gave the widget; the preview returns to it after a swap. */
    @JvmField
    var initialLayoutId: Int = 0

    /** The layout the preview shows and the widget gets (some backgrounds swap it). */
    @JvmField
    var layoutId: Int = 0

    /** The configuration saved for the widget on confirm. */
    lateinit var config: WidgetConfig

    /** The playing track's metadata for the preview lines; before a track was seen, the widgets' placeholder (id -1). */
    @JvmField
    var metadata: ThemeMode = TrackMetadata(Track2(-1L), Track2(-1L), 0, 0)

    /** Text colours of the preview lines by line, handed to the metadata binding. */
    @JvmField
    val extras: MutableMap<Int, Int> = HashMap()

    /** The cover of the playing track, or null when there is none to show. */
    @JvmField
    var coverArt: Artwork? = null

    /** The album shown with the cover; empty before a track was seen. */
    @JvmField
    var album: String? = ""

    /** Setup button slot to its position in config.controlEvents; one slot each by default. */
    @JvmField
    val indexMap: MutableMap<Int, Int> = hashMapOf(0 to 0, 1 to 1, 2 to 2, 3 to 3, 4 to 4)

    /** A light preview: inverted colours draw dark text and icons on a light background. */
    val isLight: Boolean
        get() = config.invertColors

    /** The names of the background types the widget can take, by type. */
    val backgroundPresets: Array<String>
        get() = AppContext.resources?.getStringArray(R.array.widget_background_type_entries) ?: arrayOf()

    /** The names of the commands a button can get, in the order of widget_event_button_values. */
    val items: Array<String>
        get() = (AppContext.resources?.getStringArray(R.array.widget_event_button_values) ?: arrayOf())
            .map { MediaHelpers.getCommandName(it.toIntOrNull() ?: 0) }
            .toTypedArray()

    /** The opacity of the background colour, 0 to 255. */
    fun alpha(): Int = Color.alpha(config.backgroundColor)
}
