package f8

import app.lyrics.LrcParser
import i8.MetadataModel

/** Turns lyrics text (plain or LRC with times) into the rows of the lyrics list. */
class LyricHelper(text: String) {
    private val lines = LrcParser(text).parse()

    /** Whether the text holds no line with words. */
    val isEmpty: Boolean
        get() = lines.none { it.text.isNotBlank() }

    fun parseLines(): List<MetadataModel> =
        lines.mapIndexed { index, line -> MetadataModel(index, listOf(line.text), line.timeMs) }
}
