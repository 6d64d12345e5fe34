/*
 * Adapts a blocking InputStream to an okio Source: each call reads at most 8192 bytes into a fresh
 * array, then copies exactly the bytes received into the sink buffer, passing end of stream
 * through as -1.
 */
package iostreams

import okio.Buffer
import okio.Source
import okio.Timeout
import java.io.InputStream

/** A source reading an input stream, checking the timeout before each read. */
class InputReader(private val input: InputStream, private val timeout: Timeout) : Source {
    override fun read(sink: Buffer, byteCount: Long): Long {
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
        if (byteCount == 0L) return 0L
        timeout.throwIfReached()
        // A request for 100000 bytes still reads at most 8192 in one call.
        val bytes = ByteArray(minOf(byteCount, 8192L).toInt())
        val read = input.read(bytes)
        if (read == -1) return -1L
        sink.write(bytes, 0, read)
        return read.toLong()
    }

    override fun timeout(): Timeout = timeout

    override fun close() {
        input.close()
    }

    override fun toString(): String = "source($input)"
}
