package concurrent

/** Markers kept in place of a segment. */
object SegmentSentinels {
    /** Stands where the list is closed and no segment can be found. */
    @JvmField
    val EMPTY: Any = object {
        override fun toString(): String = "CLOSED"
    }
}
