package app.containers

/** Array searches. */
object Arrays2 {
    /**
     * Binary search of [value] in the first [size] entries of the sorted [array]: its index, or
     * the inverted insertion point when it is absent.
     */
    @JvmStatic
    fun binarySearch(array: IntArray, size: Int, value: Int): Int {
        var low = 0
        var high = size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = array[mid]
            when {
                midValue < value -> low = mid + 1
                midValue > value -> high = mid - 1
                else -> return mid
            }
        }
        return low.inv()
    }
}
