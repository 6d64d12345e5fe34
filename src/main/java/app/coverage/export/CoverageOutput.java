/*
 * A contract for coverage data sinks: start once with the session options and handler, flush on
 * demand, then shut down.
 */
package app.coverage.export;

import app.coverage.protocol.SessionConfig;
import app.coverage.protocol.SessionHandler;

import java.io.IOException;

public interface CoverageOutput {

    void start(SessionConfig config, SessionHandler listener) throws IOException;

    void flush() throws IOException;

    void shutdown() throws IOException, InterruptedException;

}
