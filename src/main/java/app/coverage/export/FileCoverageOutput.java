/*
 * Writes coverage data to a local file. start takes the absolute path from the "destfile" option
 * and the append mode from "append", creates the parent directories, then opens, locks and closes
 * the file once. A bad path therefore fails at start rather than at flush. flush reopens the file
 * in the same mode, keeps the lock while the handler writes through an ActionHandler2 around the
 * stream, and closes the stream even when writing fails.
 */
package app.coverage.export;

import app.functions.ActionHandler2;

import app.coverage.protocol.SessionConfig;
import app.coverage.protocol.SessionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class FileCoverageOutput implements CoverageOutput {

    public File file;

    public boolean append;

    public SessionHandler handler;

    @Override
    public void start(final SessionConfig config, final SessionHandler listener) throws IOException {
        handler = listener;
        final HashMap<String, String> options = config.options;

        String path = options.get("destfile");
        if (path == null) {
            // default is current directory
            path = "jacoco.exec";
        }

        file = new File(path).getAbsoluteFile();

        String s = options.get("append");
        // Only a missing option or case-insensitive "true" enables appending; "yes" or "1" parse
        // as false.
        append = s == null || Boolean.parseBoolean(s);

        final File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // With append false, this open truncates any existing file at start.
        final FileOutputStream stream = new FileOutputStream(file, append);
        stream.getChannel().lock();
        stream.close();
    }

    @Override
    public void flush() throws IOException {
        final FileOutputStream stream = new FileOutputStream(file, append);
        stream.getChannel().lock();
        try {
            final ActionHandler2 action = new ActionHandler2(stream);
            handler.write(action, action, false);
        } finally {
            stream.close();
        }
    }

    @Override
    public void shutdown() {
    }
}
