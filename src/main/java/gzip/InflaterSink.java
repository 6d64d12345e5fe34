/*
 * Inflates each compressed buffer that arrives in e, collects the output, then passes it on
 * through AppHelpers.emitAllData. The caller supplies the Inflater, and k ends it, so the sink
 * cannot inflate after k has run. Any failure while allocating or inflating goes to k instead of
 * propagating.
 */
package gzip;

import java.nio.ByteBuffer;
import java.util.zip.Inflater;

import app.media2.AppHelpers;

import z4.h_2;
import z4.j_2;
import z4.m_2;

public class InflaterSink extends m_2 {

    public final h_2 output = new h_2();
    public final Inflater inflater;

    //
    // Public
    //

    @Override
    public void e(j_2 emitter, h_2 bb) {
        var inflater = this.inflater;
        ByteBuffer buffer;
        Exception e;

        try {
            // The first output buffer holds twice bb.c; if allocating it fails, k reports the
            // error before any input is read.
            buffer = h_2.h(bb.c * 2);
        } catch (Exception e1) {
            e = e1;
            k(e);
            return;
        }

        try {
            while (bb.a.size() > 0) {

                var output = this.output;
                ByteBuffer b = bb.m();

                if (b.hasRemaining()) {
                    int count = b.remaining();
                    // Each input slice is handed to the inflater through its backing array, offset
                    // and remaining length, so incoming buffers must be array-backed.
                    inflater.setInput(b.array(), b.arrayOffset() + b.position(), b.remaining());

                    // Inflates until the inflater needs more input or reaches the end of the
                    // stream, writing at the output buffer's current position.
                    do {
                        int pending = inflater.inflate(
                                buffer.array(), buffer.arrayOffset() + buffer.position(),
                                buffer.remaining()
                        );

                        buffer.position(buffer.position() + pending);

                        // A full buffer is handed on and replaced by one twice as large.
                        if (!buffer.hasRemaining()) {
                            buffer.flip();
                            output.a(buffer);
                            // A 1024-byte buffer that fills is followed by one of 2048, then 4096,
                            // so large outputs need few new buffers.
                            buffer = h_2.h(buffer.capacity() * 2);
                        }
                    } while (!inflater.needsInput() && !inflater.finished());
                }

                h_2.k(b);
            }

            // The last, partly filled buffer is flipped and added too, even when it holds no
            // bytes.
            buffer.flip();
            this.output.a(buffer);

            AppHelpers.emitAllData(this, this.output);
        } catch (Exception e1) {
            e = e1;
            k(e);
        }
    }

    @Override
    public final void k(Exception e) {
        var inflater = this.inflater;

        if (e != null) {
            // Only errors are wrapped: unread compressed input turns the error into a
            // RemainingDataException with the original as its cause. inflater.end() runs in every
            // case, releasing native memory, before the error goes to super.k.
            if (inflater.getRemaining() > 0) { e = new RemainingDataException("data still remaining in inflater", e); }
        }
        inflater.end();

        super.k(e);
    }


    //
    // Constructors
    //

    public InflaterSink(Inflater inflater) { this.inflater = inflater; }

}
