package util;

import app.util3.DebugLog;

/** Logging shorthand for the program's components. */
public final class AppUtils2 {
    private AppUtils2() {
    }

    /** Writes a debug line tagged with the source. */
    public static void logDebug(Object source, String message) {
        DebugLog.logDebug(source, message);
    }
}
