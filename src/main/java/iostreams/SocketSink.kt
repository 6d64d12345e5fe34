package iostreams

import okio.Buffer
import okio.Sink
import okio.Timeout

/** A socket's sink: writes go through writer while the timeout watches them. */
class SocketSink(private val timeout: SocketTimeout, writer: Sink) : Sink {
    private val watched: Sink = timeout.sink(writer)

    override fun write(source: Buffer, byteCount: Long) {
        watched.write(source, byteCount)
    }

    override fun flush() {
        watched.flush()
    }

    override fun timeout(): Timeout = timeout

    override fun close() {
        watched.close()
    }
}
