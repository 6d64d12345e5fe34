package app.coverage.protocol;

import app.coverage.export.CoverageSession;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the commands of a coverage connection. A dump command (block 0x40) carries two flags,
 * dump and reset, and is answered through the session.
 */
public final class ProtocolReader {
    public static final int BLOCK_CMD_DUMP = 0x40;

    public final DataInputStream in;

    public CoverageSession session;

    public ProtocolReader(InputStream input) {
        this.in = new DataInputStream(input);
    }

    /** Handles the next command; false at the end of the stream. */
    public boolean readNext() throws IOException {
        int block = in.read();
        if (block == -1) {
            return false;
        }
        if (block != BLOCK_CMD_DUMP) {
            throw new IOException("Unknown block type " + Integer.toHexString(block));
        }
        boolean dump = in.readBoolean();
        boolean reset = in.readBoolean();
        session.sendEnd(dump, reset);
        return true;
    }
}
