/*
 * Passes data on only up to contentLength bytes in total, counting bytesRead across calls. When
 * completion arrives without an error but short of the length, k turns it into a
 * ContentLengthException.
 */
package gzip;

import z4.h_2;
import z4.j_2;
import z4.m_2;

public final class LengthLimitedReader extends m_2 {

    public long contentLength;
    public long bytesRead;
    public h_2 buffer;

    //
    // Public
    //

    @Override
    public final void e(j_2 emitter, h_2 bb) {
        // Takes the smaller of the bytes still owed and bb.c; with contentLength 100, bytesRead 90
        // and bb.c 30, this gives 10.
        var needed = (int) Math.min(contentLength - bytesRead, bb.c);
        bb.d(buffer, needed);

        int lastCount = buffer.c;
        super.e(emitter, buffer);
        // bytesRead grows by however much buffer.c fell during super.e.
        bytesRead += lastCount - buffer.c;
        buffer.c(bb);
        // Reaching exactly contentLength completes the reader with no error.
        if (bytesRead == contentLength) { k(null); }
    }

    @Override
    public final void k(Exception e) {
        if (e == null) {
            // A clean finish short of the length becomes an error whose message shows the counts,
            // for example "40/100".
            if (bytesRead != contentLength) {
                var message = "End of data reached before content length was read: "
                        + bytesRead + "/" + contentLength + " Paused: " + t.g();

                e = new ContentLengthException(message);
            }
        }

        super.k(e);
    }

}
