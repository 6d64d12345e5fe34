package app.coverage.protocol;

import java.util.HashMap;

/**
 * The options of a coverage output (destfile, append, address, port, ...), by name.
 */
public final class SessionConfig {
    public final HashMap<String, String> options = new HashMap<>();
}
