package gzip;

import java.nio.ByteBuffer;

import z4.g_2;
import z4.h_2;

public final class ChunkedBodyWriter extends g_2 {

    //
    // Public
    //

    @Override
    public final void k(h_2 data) {
        if (r.g() && chunkSize != Integer.MAX_VALUE) { return; }

        // Frame the data as one chunk: hex length and CRLF before it, CRLF after it.
        data.b(ByteBuffer.wrap((Integer.toString(data.c, 16) + "\r\n").getBytes()));
        // With 26 bytes the chunk reads "1a\r\n", then the data, then this trailing CRLF.
        data.a(ByteBuffer.wrap("\r\n".getBytes()));
        a(data, true);
        data.l();
    }

}
