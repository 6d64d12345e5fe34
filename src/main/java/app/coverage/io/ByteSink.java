package app.coverage.io;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The byte stream of a coverage connection: plain big-endian data output.
 */
public final class ByteSink extends DataOutputStream {
    public ByteSink(OutputStream out) {
        super(out);
    }
}
