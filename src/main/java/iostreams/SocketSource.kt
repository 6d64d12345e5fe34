package iostreams

import okio.Buffer
import okio.Source
import okio.Timeout

/** A socket's source: reads go through reader while the timeout watches them. */
class SocketSource(private val timeout: SocketTimeout, reader: Source) : Source {
    private val watched: Source = timeout.source(reader)

    override fun read(sink: Buffer, byteCount: Long): Long = watched.read(sink, byteCount)

    override fun timeout(): Timeout = timeout

    override fun close() {
        watched.close()
    }
}
