package app.collections

/** Array helpers. */
object ArrayCollections {
    /** Adds every element of [array] to [destination], in order, and returns it. */
    @JvmStatic
    fun <T, C : MutableCollection<in T>> toCollection(array: Array<out T>, destination: C): C {
        for (item in array) destination.add(item)
        return destination
    }
}
