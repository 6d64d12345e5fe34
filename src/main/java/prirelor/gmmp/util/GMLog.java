/*
 * Each pair of overloads maps one android.util.Log level onto Logger.write. The message form takes
 * any object, which Logger turns into text. The Throwable form passes the error as its own part,
 * so Logger prints its stack trace; a null message is skipped and the error's own message is used
 * instead.
 */
package prirelor.gmmp.util;

import android.util.Log;

/**
 * The older screens' log calls, named like android.util.Log's. They write through {@link Logger},
 * so warnings and errors also reach the error log screen.
 */
public final class GMLog
{
    private GMLog()
    {
    }

    public static void v(String tag, Object message)
    {
        Logger.write(Log.VERBOSE, tag, message);
    }

    public static void v(String tag, String message, Throwable error)
    {
        Logger.write(Log.VERBOSE, tag, message, error);
    }

    public static void d(String tag, Object message)
    {
        Logger.write(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String message, Throwable error)
    {
        Logger.write(Log.DEBUG, tag, message, error);
    }

    public static void i(String tag, Object message)
    {
        Logger.write(Log.INFO, tag, message);
    }

    public static void i(String tag, String message, Throwable error)
    {
        Logger.write(Log.INFO, tag, message, error);
    }

    public static void w(String tag, Object message)
    {
        Logger.write(Log.WARN, tag, message);
    }

    public static void w(String tag, String message, Throwable error)
    {
        Logger.write(Log.WARN, tag, message, error);
    }

    public static void e(String tag, Object message)
    {
        Logger.write(Log.ERROR, tag, message);
    }

    /**
     * The kept entry also shows the throwable in brackets, unless the message equals the error's
     * own message.
     */
    public static void e(String tag, String message, Throwable error)
    {
        Logger.write(Log.ERROR, tag, message, error);
    }
}
