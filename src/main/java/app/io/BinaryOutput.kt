package app.io

import java.io.DataOutputStream
import java.io.OutputStream

/**
 * Big-endian data output that also writes compact lengths: seven bits a byte, the lowest bits
 * first, with the high bit set on every byte but the last (300 is written as 0xAC 0x02).
 */
class BinaryOutput(out: OutputStream) : DataOutputStream(out) {

    fun writeLength(value: Int) {
        if (value and -0x80 == 0) {
            writeByte(value)
        } else {
            writeByte(0x80 or (value and 0x7F))
            writeLength(value ushr 7)
        }
    }
}
