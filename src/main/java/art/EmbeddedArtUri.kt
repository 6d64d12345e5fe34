package art

import app.util6.Triple

/**
 * Keys of art candidates: "EMB|<path>|<modified>" for art embedded in an audio file, "<path>|<modified>"
 * for an image file.
 */
object EmbeddedArtUri {
    const val PREFIX = "EMB|"

    /** The file path, its modification time (null when the key has none) and whether the art is embedded. */
    @JvmStatic
    fun parse(uri: String): Triple<String, Long?, Boolean> {
        val embedded = uri.startsWith(PREFIX)
        val rest = if (embedded) uri.substring(PREFIX.length) else uri
        val separator = rest.lastIndexOf('|')
        if (separator < 0) return Triple(rest, null, embedded)
        return Triple(rest.substring(0, separator), rest.substring(separator + 1).toLongOrNull(), embedded)
    }
}
