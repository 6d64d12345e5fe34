package app.rows

import app.info.view.ThemeMode
import app.lines.TextPair

/**
 * A row of fixed texts for a metadata model: the %nm% token shows the pair's first text and %co%
 * its second. [index] is the row's position.
 */
class MetadataRow(val texts: TextPair, val index: Int) : ThemeMode() {
    override fun nm(): String = texts.first
    override fun co(): String = texts.second
}
