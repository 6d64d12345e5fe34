package ab

/**
 * The answer of an art selection to the tag editor (a sticky event): the id of the request and the
 * chosen art ("path", or "EMB|path" for art embedded in an audio file).
 */
data class ArtInput(val id: Long, val text: String)
