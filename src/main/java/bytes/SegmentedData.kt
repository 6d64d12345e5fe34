package bytes

/**
 * Bytes kept in segments: segments holds the arrays, and offsets[i] is the position in the whole
 * data just past segment i.
 */
class SegmentedData(
    @JvmField val segments: Array<ByteArray>,
    @JvmField val offsets: IntArray
)
