package app.section

import android.text.format.DateFormat
import app.media.Episode
import java.util.Locale

/**
 * Groups a sorted artist list into fast-scroll sections: by the name's first letter when sorted by
 * name (mode 1), by the year added when sorted by date added (mode 20); other sort modes give one
 * unlabelled section.
 */
class SectionGrouping(private val items: List<Episode>, private val sortMode: Int) : Grouping<Episode, String> {

    override fun sourceIterator(): Iterator<Episode> = items.iterator()

    override fun keyOf(element: Episode): String =
        when (sortMode) {
            1 -> element.name.take(1).uppercase(Locale.getDefault())
            20 -> DateFormat.format("yyyy", element.date).toString()
            else -> ""
        }
}
