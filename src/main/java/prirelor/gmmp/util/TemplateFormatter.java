package prirelor.gmmp.util;

import android.content.Context;

import prirelor.gmmp.R;

/**
 * Shows a line template ("%ar% - %al%") with the names of its fields ("Artist - Album"), for
 * previewing a widget's lines.
 */
public class TemplateFormatter {
    private static final String[] CODES = {"%tr%", "%tn%", "%ar%", "%aa%", "%al%", "%ge%", "%yr%", "%co%"};
    private static final int[] NAMES = {R.string.title, R.string.track, R.string.artist, R.string.album_artist,
            R.string.album, R.string.genre, R.string.year, R.string.composer};

    private TemplateFormatter() {
    }

    /**
     * The field codes a template can hold, and their names.
     */
    public static String[] getCodes() {
        return CODES.clone();
    }

    public static String[] getNames(Context context) {
        String[] names = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            names[i] = context.getString(NAMES[i]);
        }
        return names;
    }

    public static String format(Context context, String template) {
        if (template == null) {
            return "";
        }
        String result = template;
        for (int i = 0; i < CODES.length; i++) {
            result = result.replace(CODES[i], context.getString(NAMES[i]));
        }
        return result;
    }
}
