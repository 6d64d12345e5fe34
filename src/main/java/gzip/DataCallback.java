/*
 * Receives a block of bytes for its HeaderCallback's Stage. It adds every byte to the outer
 * running crc when the stage is enabled, then calls stage.advance() in every case.
 */
package gzip;

import z4.o_2;

public final class DataCallback implements o_2.b_2<byte[]> {

    public final HeaderCallback owner;

    //
    // Public
    //

    @Override
    public final void a(byte[] result) {
        Stage stage = owner.owner;
        if (stage.enabled) {
            stage.outer.crc.update(result, 0, result.length);
        }

        stage.advance();
    }


    //
    // Constructors
    //

    public DataCallback(HeaderCallback owner) {
        this.owner = owner;
    }

}
