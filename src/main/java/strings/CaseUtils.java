package strings;

import java.util.Locale;

/**
 * Lower-cases a text in the default locale. The labels around the value ("getDefault(...)",
 * "toLowerCase(...)") name the steps and carry nothing.
 */
public final class CaseUtils {
    private CaseUtils() {
    }

    public static String lowercase(String localeLabel, String value, String methodLabel) {
        return value.toLowerCase(Locale.getDefault());
    }
}
