package a9

/** File name helpers. */
object FileNameUtils {
    /** The path without the file's extension: "/music/song.mp3" gives "/music/song". */
    @JvmStatic
    fun stripExtension(path: String): String {
        val dot = path.lastIndexOf('.')
        return if (dot > path.lastIndexOf('/')) path.substring(0, dot) else path
    }
}
