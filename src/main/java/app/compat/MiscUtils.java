package app.compat;

import prirelor.gmmp.util.Logger;

/** Small colour, time and log helpers the player views and callbacks name as MiscUtils. */
public final class MiscUtils {
    private MiscUtils() {
    }

    /** The colour made darker: each RGB channel times factor (0.9 gives 90%). */
    public static int darkenColor(int color, float factor) {
        return MiscUtilsKt.darkenColor(color, factor);
    }

    /** A time in seconds as the player shows it ("2:05", "1:02:05"). */
    public static String formatTime(int seconds) {
        return app.util.AppUtils.formatDuration(seconds);
    }

    public static void logDebug(Object source, String message) {
        Logger.debug(source, message);
    }
}
