package logging;

import android.util.Log;

import prirelor.gmmp.util.Logger;

/**
 * Log calls that name their source first: a tag string, a LogTagged object (its log tag) or any
 * other object (its class name). The other arguments are joined into the message; a throwable
 * among them is logged with its stack trace. Warnings and errors also reach the error log screen.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void log(Object source, Object... message) { Logger.write(Log.DEBUG, source, message); }

    public static void logDebug(Object source, Object... message) { Logger.write(Log.DEBUG, source, message); }

    public static void info(Object source, Object... message) { Logger.write(Log.INFO, source, message); }

    public static void w(Object source, Object... message) { Logger.write(Log.WARN, source, message); }

    public static void warn(Object source, Object... message) { Logger.write(Log.WARN, source, message); }

    public static void logWarning(Object source, Object... message) { Logger.write(Log.WARN, source, message); }

    public static void logError(Object source, Object... message) { Logger.write(Log.ERROR, source, message); }

    public static void logErrorWithCause(Object source, Object... message) { Logger.write(Log.ERROR, source, message); }

    public static void logException(Object source, Object... message) { Logger.write(Log.ERROR, source, message); }
}
