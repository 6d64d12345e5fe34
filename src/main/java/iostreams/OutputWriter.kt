/*
 * Adapts an OutputStream to an okio Sink, draining exactly byteCount bytes from the source buffer
 * in chunks of at most 8192, each written as one array.
 */
package iostreams

import okio.Buffer
import okio.Sink
import okio.Timeout
import java.io.OutputStream

/** A sink writing to an output stream, checking the timeout before each write. */
class OutputWriter(private val output: OutputStream, private val timeout: Timeout) : Sink {
    override fun write(source: Buffer, byteCount: Long) {
        var remaining = byteCount
        while (remaining > 0L) {
            timeout.throwIfReached()
            // For 20000 bytes the chunks are 8192, 8192 and 3616.
            val chunk = minOf(remaining, 8192L).toInt()
            output.write(source.readByteArray(chunk.toLong()))
            remaining -= chunk
        }
    }

    override fun flush() {
        output.flush()
    }

    override fun timeout(): Timeout = timeout

    override fun close() {
        output.close()
    }

    override fun toString(): String = "sink($output)"
}
