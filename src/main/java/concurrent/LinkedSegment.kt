package concurrent

/** A segment of a linked list of fixed-size segments, found by id. */
abstract class LinkedSegment(@JvmField val id: Long) {
    @Volatile
    @JvmField
    var next: LinkedSegment? = null
}
