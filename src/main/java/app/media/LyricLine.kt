/*
 * One timed line of lyrics, identified by its line number and compared by text, line number and
 * time together.
 */
package app.media

import provider.IdProvider

class LyricLine(
    val text: String,
    val lineNo: Long,
    val timeMs: Int
) : IdProvider {
    override fun getId(): Long = lineNo

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LyricLine) return false
        return text == other.text && lineNo == other.lineNo && timeMs == other.timeMs
    }

    /**
     * Combines the three fields in multiply-by-31 steps.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + lineNo.hashCode()
        result = 31 * result + timeMs
        return result
    }

    override fun toString(): String = "LyricLine(text=$text, lineNo=$lineNo, timeMs=$timeMs)"
}
