package app.media2

import java.io.BufferedReader

/** The lines of a reader, read as they are asked for. */
class ReaderLines(private val reader: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> = generateSequence { reader.readLine() }.iterator()
}
