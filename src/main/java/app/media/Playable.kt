/*
 * Read-only view of a playable item; the shared matcher pairs an item with a non-null v whose
 * filePath equals the item's path.
 */
package app.media

interface Playable {
    val id: Long
    val name: String?
    val path: String?
    val album: String
    val artist: String
    val duration: Int
    val trackNo: Int
    val lyrics: String?

    fun matches(v: Track2?): Boolean

    object Matcher2 {
        fun isSameSource(o: Playable, v: Track2?): Boolean = v != null && o.path == v.filePath
    }

}
