package app.coverage.protocol;

import java.io.IOException;

/**
 * The collected coverage data an output sends on.
 */
public interface SessionHandler {
    /**
     * Writes the data collected so far to the two visitors (execution data and session info), and
     * clears it afterwards when reset is set.
     */
    void write(Object dataVisitor, Object sessionVisitor, boolean reset) throws IOException;

    /** Clears the collected data without writing it. */
    void end();
}
