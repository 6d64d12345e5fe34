package app.metadata

import java.nio.ByteBuffer

/**
 * One table of a flat binary metadata file: the buffer it lives in, the table's position and the
 * start and size of its field table (vtable).
 */
class MetadataBox {
    lateinit var byteBuffer: ByteBuffer
    var tablePosition: Int = 0
    var vtableStart: Int = 0
    var vtableSize: Int = 0
}
