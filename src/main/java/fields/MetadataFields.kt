package fields

import app.info.view.ThemeMode
import text.TextLines

/** Values of a two-line text: %nm% gives the first line, %co% the second. */
class MetadataFields(@JvmField val lines: TextLines, @JvmField val index: Int) : ThemeMode() {
    override fun nm(): String = lines.first
    override fun co(): String = lines.second
}
