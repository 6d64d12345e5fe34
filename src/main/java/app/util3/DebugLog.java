/*
 * Keeps an in-memory history of up to 1000 lines alongside the Android log, each line holding a
 * formatted timestamp, a tag and a message. append and the error-tagged helpers above the block
 * comment write only to that history, and the helpers do so only when Android reports ERROR as
 * loggable for the tag. error and its alias methods write to both the Android error log and the
 * history without that check, while logDebug and the object-source info write only to the Android
 * log.
 */
package app.util3;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

// internal log sink
public final class DebugLog {

    public static final ArrayList<String> entries = new ArrayList<>();

    public static void warn(String tag, String text) {}
    public static void info(String tag, String text) {}

    public static void append(String tag, String message) {
        if (message == null) message = "No error message";
        entries.add(String.format("%tc - %s - %s", Calendar.getInstance(), tag, message));
        // Once the 1001st line is added, the oldest is dropped, so the history never holds more
        // than 1000 lines.
        if (entries.size() > 1000) entries.remove(0);
    }

    public static void logError(String tag, String message) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            if (message == null) message = "Unknown error";
            append(tag, message);
        }
    }

    public static void logErrorWithCause(String tag, String message, Throwable thrown) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            append(tag, message + "-" + thrown.getMessage());
        }
    }

    public static void logException(String tag, Throwable thrown) {
        if (Log.isLoggable(tag, Log.ERROR)) {
            thrown.getMessage();
            append(tag, thrown.getMessage());
        }
    }

    /*
     * The calls below also write to the Android log. A source is a tag string or any object (its
     * class name is the tag).
     */

    private static String tagOf(Object source) {
        if (source instanceof String) return (String) source;
        // Null sources use the tag DebugLog; other objects use their simple class name.
        return source == null ? "DebugLog" : source.getClass().getSimpleName();
    }

    /** Logs a caught error of a guarded block; the throwable may be null. */
    public static void error(String tag, String message, Throwable thrown) {
        if (thrown == null) {
            Log.e(tag, String.valueOf(message));
        } else {
            Log.e(tag, String.valueOf(message), thrown);
        }
        // With a throwable, the history line joins the message and the throwable's message with a
        // dash, and a null message there becomes the text null.
        append(tag, thrown == null ? message : message + "-" + thrown.getMessage());
    }

    public static void log(String tag, String message, Throwable thrown) {
        error(tag, message, thrown);
    }

    public static void d(String tag, String message, Throwable thrown) {
        error(tag, message, thrown);
    }

    public static void logMessage(String tag, String message, Throwable thrown) {
        error(tag, message, thrown);
    }

    public static void logError(String tag, String message, Throwable thrown) {
        error(tag, message, thrown);
    }

    public static void logThrowable(String tag, Throwable thrown) {
        error(tag, thrown == null ? null : thrown.getMessage(), thrown);
    }

    public static void logDebug(Object source, String message) {
        Log.d(tagOf(source), String.valueOf(message));
    }

    public static void info(Object source, String message) {
        Log.i(tagOf(source), String.valueOf(message));
    }
}
