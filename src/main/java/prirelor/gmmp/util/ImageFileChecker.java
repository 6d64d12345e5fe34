package prirelor.gmmp.util;

import android.content.Context;

/**
 * Text helpers of the older screens and the scanner: file names, extensions, durations, tag
 * formatting and raw text resources.
 */
public class ImageFileChecker {
    private ImageFileChecker() {
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from an hour up; negative values count as 0.
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }

    /**
     * The name without its extension ("Road_Trip.m3u" gives "Road_Trip").
     */
    public static String formatName(String fileName) {
        return getBaseName(fileName);
    }

    public static String getBaseName(String fileName) {
        return StringUtil.removeExtension(fileName);
    }

    /**
     * A preset or playlist file name for display: no extension, underscores as spaces.
     */
    public static String normalizeName(String fileName) {
        return getBaseName(fileName).replace('_', ' ');
    }

    /**
     * Tag text in proper case, each word capitalised ("the BEATLES" gives "The Beatles"); empty
     * text stays empty.
     */
    public static String formatTag(String tag) {
        if (tag == null || tag.trim().length() == 0) {
            return tag;
        }
        return StringUtil.toProperCase(tag);
    }

    public static boolean hasExtension(String fileName, String[] extensions) {
        return StringUtil.hasExtension(fileName, extensions);
    }

    /**
     * The text of a raw resource.
     */
    public static String readRawResource(Context context, int resId) {
        return StringUtil.getStringFromTextFile(context, resId);
    }
}
