/*
 * Builds ListItem text layouts for artist, track, lyrics, playlist and now-playing rows and for
 * home-screen widgets. Each line is a markup string of tags such as align, size, weight and color,
 * followed by %…% tokens. Each method chooses among fixed strings according to its flags or widget
 * class. Two-line items come from Strings.createItem; the others are built on ListItem with
 * setLines, whose two strings carry weights summing to 1, followed by addLine. Bold variants add
 * the accent color and a b tag.
 */
package app.widgets

import app.format.Strings
import prirelor.gmmp.widgets.Widget2x1Provider
import prirelor.gmmp.widgets.Widget2x2Provider
import prirelor.gmmp.widgets.Widget4x1Provider
import prirelor.gmmp.widgets.Widget4x2Provider
import prirelor.gmmp.widgets.Widget4x4Provider
import prirelor.gmmp.widgets.WidgetResize4x1Provider
import kotlin.reflect.KClass

object WidgetTextFormats {

    fun getArtistTextFormat(isLowMemory: Boolean): ListItem {
        // The only difference between the branches is alignment: centered when isLowMemory is
        // true, left otherwise.
        val (albumFormat, artistFormat) = if (isLowMemory) {
            Pair("<align=center><typeface=sans-serif><size=16>%al%",
                "<color=2><align=center><typeface=sans-serif><size=14>%aa%")
        } else {
            Pair("<align=left><typeface=sans-serif><size=16>%al%",
                "<color=2><align=left><typeface=sans-serif><size=14>%aa%")
        }
        return Strings.createItem(0, albumFormat, artistFormat)
    }

    /**
     * There are four fixed layouts. For example, appendSuffix = true with isBold = false gives
     * weights 0.7/0.3 and an unstyled second line.
     */
    fun getTrackTextFormat(appendSuffix: Boolean, isBold: Boolean): ListItem {
        // With appendSuffix, the duration column widens from 0.25 to 0.3 of the row.
        if (appendSuffix) {
            if (isBold) {
                return ListItem(12).apply {
                    setLines(arrayOf("<color=accent><weight=0.7><b><align=left><typeface=sans-serif><size=16>%tn%. %tr%",
                        "<weight=0.3><align=right><typeface=sans-serif><size=16>%du%"))
                    addLine("<color=accent><align=left><b><typeface=sans-serif><size=14>%ar%")
                }
            }
            return ListItem(12).apply {
                setLines(arrayOf("<weight=0.7><align=left><typeface=sans-serif><size=16>%tn%. %tr%",
                    "<weight=0.3><align=right><typeface=sans-serif><size=16>%du%"))
                addLine("<align=left><typeface=sans-serif><size=14>%ar%")
            }
        }
        // Without appendSuffix, the first row splits 0.75/0.25.
        if (isBold) {
            return ListItem(12).apply {
                setLines(arrayOf("<color=accent><weight=0.75><b><align=left><typeface=sans-serif><size=16>%tn%. %tr%",
                    "<weight=0.25><align=right><typeface=sans-serif><size=16>%du%"))
                addLine("<color=accent><align=left><b><typeface=sans-serif><size=14>%ar%")
            }
        }
        return ListItem(12).apply {
            setLines(arrayOf("<weight=0.75><align=left><typeface=sans-serif><size=16>%tn%. %tr%",
                "<weight=0.25><align=right><typeface=sans-serif><size=16>%du%"))
            addLine("<align=left><typeface=sans-serif><size=14>%ar%")
        }
    }

    /**
     * fontSize is inserted directly into the size tag, so 18 gives "<size=18>". Both variants
     * include the wrap tag.
     */
    fun getLyricsTextFormat(fontSize: Int, isBold: Boolean): ListItem {
        return if (isBold) {
            ListItem(8).apply {
                addLine("<color=accent><align=left><b><typeface=sans-serif><size=$fontSize><wrap>%lyr%")
            }
        } else {
            ListItem(8).apply {
                addLine("<align=left><typeface=sans-serif><size=$fontSize><wrap>%lyr%")
            }
        }
    }

    /**
     * Bold puts the accent color and b tag on both columns with weights 0.78/0.22. The plain
     * version uses 0.8/0.2 and colors only the second line with color=2.
     */
    fun getPlaylistTextFormat(isBold: Boolean): ListItem {
        val secondLine: String
        val firstLines: Array<String>
        val item = if (isBold) {
            firstLines = arrayOf("<weight=0.78><color=accent><b><align=left><typeface=sans-serif><size=16>%ps%. %tr%",
                    "<weight=0.22><color=accent><b><align=right><typeface=sans-serif><size=16>%du%")
            secondLine = "<color=accent><align=left><b><typeface=sans-serif><size=14>%ar%"
            ListItem(8).apply { setLines(firstLines) }
        } else {
            firstLines = arrayOf("<weight=0.8><align=left><typeface=sans-serif><size=16>%ps%. %tr%",
                    "<weight=0.2><align=right><typeface=sans-serif><size=16>%du%")
            secondLine = "<color=2><align=left><typeface=sans-serif><size=14>%ar%"
            ListItem(8).apply { setLines(firstLines) }
        }
        // The second line is added after setLines, so it comes after the two first-row strings.
        return item.apply { addLine(secondLine) }
    }

    /**
     * Unlike the other methods, which pass a fixed 8 or 12, this one forwards the caller's
     * capacity to ListItem. The plain second line carries no color tag.
     */
    fun getNowPlayingTextFormat(capacity: Int, isBold: Boolean): ListItem {
        val item: ListItem
        val secondLine: String
        if (isBold) {
            item = ListItem(capacity).apply {
                setLines(arrayOf("<color=accent><weight=0.78><b><align=left><typeface=sans-serif><size=16>%tr%",
                    "<color=accent><weight=0.22><b><align=right><typeface=sans-serif><size=16>%du%"))
            }
            secondLine = "<color=accent><align=left><b><typeface=sans-serif><size=14>%ar%"
        } else {
            item = ListItem(capacity).apply {
                setLines(arrayOf("<weight=0.8><align=left><typeface=sans-serif><size=16>%tr%",
                    "<weight=0.2><align=right><typeface=sans-serif><size=16>%du%"))
            }
            secondLine = "<align=left><typeface=sans-serif><size=14>%ar%"
        }
        return item.apply { addLine(secondLine) }
    }

    /**
     * Matching uses exact KClass equality, so a subclass of a listed provider falls through to the
     * else branch.
     */
    fun getWidgetTextFormat(widgetClass: KClass<*>): ListItem {
        return when {
            widgetClass == Widget2x1Provider::class -> {
                Strings.createItem(0, "<align=center><typeface=sans-serif><size=10><b>%tr%",
                    "<align=center><typeface=sans-serif><size=10>%ar% - %al%")
            }
            // Uses three centered lines at size 10, where Widget2x1 uses two lines.
            widgetClass == Widget2x2Provider::class -> ListItem(0).apply {
                addLine("<align=center><typeface=sans-serif><size=10><b>%tr%")
                addLine("<align=center><typeface=sans-serif><size=10>%ar%")
                addLine("<align=center><typeface=sans-serif><size=10>%al%")
            }
            // Both 4x1 providers share a layout identical to the else branch.
            widgetClass == Widget4x1Provider::class || widgetClass == WidgetResize4x1Provider::class -> {
                Strings.createItem(0, "<align=left><typeface=sans-serif><size=10><b>%tr%",
                    "<align=left><typeface=sans-serif><size=10>%ar% - %al%")
            }
            // The 4x2 and 4x4 layouts both use three lines at size 12 and differ only in
            // alignment.
            widgetClass == Widget4x2Provider::class -> ListItem(0).apply {
                addLine("<align=left><typeface=sans-serif><size=12><b>%tr%")
                addLine("<align=left><typeface=sans-serif><size=12>%ar%")
                addLine("<align=left><typeface=sans-serif><size=12>%al%")
            }
            widgetClass == Widget4x4Provider::class -> ListItem(0).apply {
                addLine("<align=center><typeface=sans-serif><size=12><b>%tr%")
                addLine("<align=center><typeface=sans-serif><size=12>%ar%")
                addLine("<align=center><typeface=sans-serif><size=12>%al%")
            }
            else -> {
                // Unlisted widget classes get the left-aligned two-line layout at size 10.
                Strings.createItem(0, "<align=left><typeface=sans-serif><size=10><b>%tr%",
                    "<align=left><typeface=sans-serif><size=10>%ar% - %al%")
            }
        }
    }
}
