package app.support;

import android.util.Log;

import prirelor.gmmp.util.Logger;

/**
 * Reports a failed check or a caught error to the log and returns; nothing is thrown, so the
 * caller goes on with its own fallback (it mostly returns null). Every member takes the parts of
 * the message in any order: the parts that are not throwables are joined into the text and the
 * first throwable is logged with its stack trace.
 */
public final class ErrorLogger {
    public static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    private static void write(int priority, Object... parts) {
        Logger.write(priority, TAG, parts);
    }

    private static void write(int priority, String what, Object[] parts) {
        Object[] all = new Object[(parts == null ? 0 : parts.length) + 1];
        all[0] = what;
        if (parts != null) {
            System.arraycopy(parts, 0, all, 1, parts.length);
        }
        Logger.write(priority, TAG, all);
    }

    // Caught errors and failed checks.

    public static void log(Object... parts) { write(Log.ERROR, parts); }

    public static void handle(Object... parts) { write(Log.ERROR, parts); }

    public static void report(Object... parts) { write(Log.ERROR, parts); }

    public static void fail(Object... parts) { write(Log.ERROR, parts); }

    public static void failNull(Object... parts) { write(Log.ERROR, "Required value was null.", parts); }

    public static void failNegative(Object... parts) { write(Log.ERROR, "Negative value", parts); }

    public static void failEmpty(Object... parts) { write(Log.ERROR, "Empty value", parts); }

    public static void reportNull(Object... parts) { write(Log.ERROR, parts); }

    public static void reportIllegalArgument(Object... parts) { write(Log.ERROR, parts); }

    public static void reportIllegalArgumentWith(Object... parts) { write(Log.ERROR, parts); }

    public static void illegalState(Object... parts) { write(Log.ERROR, parts); }

    public static void invalidValue(Object... parts) { write(Log.ERROR, parts); }

    public static void logError(Object... parts) { write(Log.ERROR, parts); }

    public static void logErrorMessage(Object... parts) { write(Log.ERROR, parts); }

    public static void logErrorWithCause(Object... parts) { write(Log.ERROR, parts); }

    public static void logMessage(Object... parts) { write(Log.ERROR, parts); }

    public static void logFailure(Object... parts) { write(Log.ERROR, parts); }

    public static void logNullFailure(Object... parts) { write(Log.ERROR, parts); }

    public static void logCauseFailure(Object... parts) { write(Log.ERROR, parts); }

    public static void logClassFailure(Object... parts) { write(Log.ERROR, parts); }

    public static void logInvalidField(Object... parts) { write(Log.ERROR, parts); }

    public static void logInvalidOperator(Object... parts) { write(Log.ERROR, parts); }

    public static void logMaxCapacity(Object... parts) { write(Log.ERROR, parts); }

    public static void logUnexpectedOrdinal(Object... parts) { write(Log.ERROR, "Unexpected enum value", parts); }

    public static void logUnhandled(Object... parts) { write(Log.ERROR, "Unhandled case", parts); }

    public static void logUnknown(Object... parts) { write(Log.ERROR, "Unknown type", parts); }

    public static void logWarning(Object... parts) { write(Log.WARN, parts); }

    public static void logInfo(Object... parts) { write(Log.INFO, parts); }
}
