package sections

/**
 * The sections of a sorted list for fast scrolling: each entry is a section label and the number
 * of items in it, in list order.
 */
class SectionIndexer(val counts: Map<out Any?, Int>) {
    /** The section labels in list order. */
    val sections: List<String>
        get() = counts.keys.map { it?.toString() ?: "" }

    /**
     * The index of the first item of the first section whose label starts with [query] (case
     * ignored), or -1 when no section does.
     */
    fun indexOf(query: String): Int {
        var start = 0
        for ((label, count) in counts) {
            if ((label?.toString() ?: "").startsWith(query, ignoreCase = true)) return start
            start += count
        }
        return -1
    }

    /** As indexOf: where the section starting with [character] begins. */
    fun positionOf(character: String): Int = indexOf(character)

    /** The label of the section that holds the item at [index] ("" past the end). */
    fun sectionAt(index: Int): String {
        var end = 0
        for ((label, count) in counts) {
            end += count
            if (index < end) return label?.toString() ?: ""
        }
        return ""
    }

    override fun equals(other: Any?): Boolean = other is SectionIndexer && other.counts == counts

    override fun hashCode(): Int = counts.hashCode()
}
