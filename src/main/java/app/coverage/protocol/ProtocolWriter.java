package app.coverage.protocol;

import app.coverage.io.ByteSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a coverage connection: the file header first (block 0x01, magic 0xC0C0, format 0x1007),
 * then the blocks of each dump.
 */
public final class ProtocolWriter {
    public static final byte BLOCK_HEADER = 0x01;
    public static final char MAGIC_NUMBER = 0xC0C0;
    public static final char FORMAT_VERSION = 0x1007;

    public final ByteSink out;

    public ProtocolWriter(OutputStream output) throws IOException {
        this.out = new ByteSink(output);
        out.writeByte(BLOCK_HEADER);
        out.writeChar(MAGIC_NUMBER);
        out.writeChar(FORMAT_VERSION);
    }
}
