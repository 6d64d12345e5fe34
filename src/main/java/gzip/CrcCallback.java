/*
 * Compares the 16-bit value from GzipReader.readShort with the low 16 bits of the outer reader's
 * running crc. On a mismatch it passes an IOException to outer.k. On a match it resets crc, clears
 * crcPending and hands stage.next to outer.l.
 */
package gzip;

import java.io.IOException;
import java.nio.ByteOrder;

import z4.o_2;

public final class CrcCallback implements o_2.b_2<byte[]> {

    public final Stage owner;

    //
    // Public
    //

    @Override
    public final void a(byte[] o) {
        var order = ByteOrder.LITTLE_ENDIAN;
        short bytes = GzipReader.readShort(o);
        var stage = owner;
        // The cast to short keeps only the low 16 bits, so a checksum of 0x1234ABCD compares as
        // 0xABCD.
        var crc = (short) stage.outer.crc.getValue();

        var outer = stage.outer;
        if (crc != bytes) {
            outer.k(new IOException("CRC mismatch"));
            return;
        }

        outer.crc.reset();
        outer.crcPending = false;
        outer.l(stage.next);
    }


    //
    // Constructors
    //

    public CrcCallback(Stage owner) {
        this.owner = owner;
    }

}
