package i9

import prirelor.gmmp.audioengine.Tag

/** Reads an audio file's tags. */
object AudioFileReader {
    @JvmStatic
    fun read(path: String): Tag = Tag(path)
}
