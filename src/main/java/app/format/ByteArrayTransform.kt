package app.format

/** Turns decoded bytes into text for joinToString: kind 1 reads them as UTF-8. */
class ByteArrayTransform(val kind: Int) : (ByteArray) -> CharSequence {
    override fun invoke(bytes: ByteArray): CharSequence = String(bytes, Charsets.UTF_8)
}
