package text;

import java.util.Locale;

/**
 * Lower-cases a text in the default locale. The labels around the value ("getDefault(...)",
 * "toLowerCase(...)") name the steps and carry nothing.
 */
public final class TextHelper {
    private TextHelper() {
    }

    public static String lowerCaseChecked(String localeLabel, String value, String methodLabel) {
        return value.toLowerCase(Locale.getDefault());
    }
}
