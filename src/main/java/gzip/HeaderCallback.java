/*
 * Handles a two-byte length for its Stage. When the stage is enabled, it adds those two bytes to
 * the running crc, then passes the unsigned value and a new DataCallback to stage.owner.a.
 */
package gzip;

import java.nio.ByteOrder;

import z4.o_2;

public final class HeaderCallback implements o_2.b_2<byte[]> {

    public final Stage owner;

    //
    // Public
    //

    @Override
    public final void a(byte[] o) {
        var stage = owner;
        if (stage.enabled) {
            stage.outer.crc.update(o, 0, 2);
        }

        var order = ByteOrder.LITTLE_ENDIAN;
        // Masking with 0xffff makes the length unsigned, so a short of -2 becomes 65534.
        int bytes = GzipReader.readShort(o) & 0xffff;
        stage.owner.a(bytes, new DataCallback(this));
    }


    //
    // Constructors
    //

    public HeaderCallback(Stage owner) {
        this.owner = owner;
    }

}
