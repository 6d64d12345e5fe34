package app.collection

/**
 * The storage of an array map: the sorted key hashes, the keys and values side by side in
 * [array], and the number of entries.
 */
class ObjectArrayMap<K> {
    @JvmField
    var hashes: IntArray = IntArray(0)

    @JvmField
    var array: Array<Any?> = arrayOfNulls(0)

    @JvmField
    var size: Int = 0
}
