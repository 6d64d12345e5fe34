package app.ui.preferences

import app.widgets.ListItem
import optional.Preference2
import preferences.BooleanPreference
import kotlin.reflect.KProperty

/**
 * The state of the lyrics screen: which file it shows, the lines shown and their times, the line
 * being sung, and the two settings of its menu (auto-scroll and text size).
 */
class LyricDetailsState {
    /** Follow the playing track (true) or show the lyrics of [filename] only. */
    @JvmField var isCurrentTrack: Boolean = false

    @JvmField var filename: String? = null

    /** Whether the lines shown carry times (synced lyrics). */
    @JvmField var isSynced: Boolean = false

    /** Rows shown above the lyric lines. */
    @JvmField val placeholderRows: MutableList<Any> = ArrayList()

    /** The row of the line being sung, -1 for none. */
    @JvmField var currentItem: Int = -1

    /** The template the rows are styled from. */
    @JvmField val metadataTemplate: ListItem = ListItem()

    /** The time (ms) of each lyric line shown, in row order. */
    @JvmField val lyricRows: MutableList<Int> = ArrayList()

    @JvmField val autoScrollPreference = BooleanPreference("lyrics_autoScroll", true)

    /** Keep the line being sung in view. */
    var autoScroll: Boolean by autoScrollPreference

    private val textSize = Preference2("lyrics_textSize", 18)

    /** The text size (sp) of the lines: 14, 18 or 24 from the menu. */
    fun getGridSize(): Preference2<Int> = textSize

    /**
     * The row of the line being sung at [positionMs]: the last line whose time has passed, -1 when
     * the lines carry no times or none has started.
     */
    fun rowAt(positionMs: Int): Int {
        if (!isSynced) return -1
        var row = -1
        for (i in lyricRows.indices) {
            if (lyricRows[i] > positionMs) break
            row = i
        }
        return if (row < 0) -1 else row + placeholderRows.size
    }

    companion object {
        /** The delegated properties, in declaration order (0: auto-scroll). */
        @JvmField
        val propertyRefs: Array<KProperty<*>> = arrayOf(LyricDetailsState::autoScroll)
    }
}
