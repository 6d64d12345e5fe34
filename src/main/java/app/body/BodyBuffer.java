package app.body;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The body data read so far. */
public final class BodyBuffer {
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void add(byte[] chunk) {
        if (bytes != null) {
            bytes.write(chunk, 0, chunk.length);
        }
    }

    /** The data as text in the charset (UTF-8 when null). */
    public String readString(Charset charset) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes.toByteArray(), charset != null ? charset : StandardCharsets.UTF_8);
    }

    public void close() {
        bytes = null;
    }
}
