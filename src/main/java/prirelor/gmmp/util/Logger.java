package prirelor.gmmp.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.helpers.LogTagged;

/**
 * The program's log. Every line goes to the Android log; warnings and errors are also kept in a
 * list of entries (the newest {@link #MAX_ENTRIES}) that the error log screen shows and clears.
 *
 * The source of a line is a tag string, a {@link LogTagged} object (its log tag) or any other
 * object (its class name). A message may be a string, a throwable or any other object.
 */
public final class Logger
{
    public static final int MAX_ENTRIES = 500;

    private static final ArrayList<String> entries = new ArrayList<>();

    private Logger()
    {
    }

    /** The tag that the given source logs under. */
    public static String tagOf(Object source)
    {
        if (source == null) {
            return "GMMP";
        }
        if (source instanceof String) {
            return (String) source;
        }
        if (source instanceof LogTagged) {
            return ((LogTagged) source).getLogTag();
        }
        return LogTagged.LogTagDefaults.tagFor(source);
    }

    /**
     * Writes one line at the given android.util.Log priority. The message parts that are not
     * throwables are joined into the text; the first throwable is logged with its stack trace.
     */
    public static void write(int priority, Object source, Object... parts)
    {
        String tag = tagOf(source);
        Throwable error = null;
        StringBuilder text = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part instanceof Throwable) {
                    if (error == null) {
                        error = (Throwable) part;
                    }
                    continue;
                }
                if (part == null) {
                    continue;
                }
                String s = String.valueOf(part);
                if (text.length() > 0 && !s.isEmpty()) {
                    char last = text.charAt(text.length() - 1);
                    if (!Character.isWhitespace(last) && !Character.isWhitespace(s.charAt(0))) {
                        text.append(' ');
                    }
                }
                text.append(s);
            }
        }
        if (text.length() == 0 && error != null) {
            text.append(String.valueOf(error.getMessage()));
        }
        String message = text.toString();
        Log.println(priority, tag, error == null ? message : message + '\n' + Log.getStackTraceString(error));
        if (priority >= Log.WARN) {
            String level = priority >= Log.ERROR ? "E" : "W";
            String entry = level + "/" + tag + ": " + message + (error == null || message.equals(String.valueOf(error.getMessage())) ? "" : " (" + error + ")");
            synchronized (entries) {
                entries.add(entry);
                if (entries.size() > MAX_ENTRIES) {
                    entries.remove(0);
                }
            }
        }
    }

    /** The kept warnings and errors, oldest first. The list is a copy. */
    public static List<String> getEntries()
    {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }

    public static void clearEntries()
    {
        synchronized (entries) {
            entries.clear();
        }
    }

    public static void verbose(Object source, Object message)
    {
        write(Log.VERBOSE, source, message);
    }

    public static void debug(Object source, Object message)
    {
        write(Log.DEBUG, source, message);
    }

    public static void d(Object source, Object message)
    {
        write(Log.DEBUG, source, message);
    }

    public static void info(Object source, Object message)
    {
        write(Log.INFO, source, message);
    }

    public static void warn(Object source, Object... message)
    {
        write(Log.WARN, source, message);
    }

    public static void error(Object source, Object... message)
    {
        write(Log.ERROR, source, message);
    }

    public static void e(Object source, Object... message)
    {
        write(Log.ERROR, source, message);
    }

    public static void log(Object source, Object... message)
    {
        write(Log.ERROR, source, message);
    }

    public static void logError(Object source, Object... message)
    {
        write(Log.ERROR, source, message);
    }

    public static void failure(Object source, Object... message)
    {
        write(Log.ERROR, source, message);
    }

    public static void exception(Object source, Object... message)
    {
        write(Log.ERROR, source, message);
    }

    public static void logException(Object source, Object... message)
    {
        write(Log.ERROR, source, message);
    }
}
