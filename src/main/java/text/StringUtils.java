package text;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers. A null text counts as empty where the name says so. The int flags some take tell
 * which optional arguments were left at their defaults; they are not needed here.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The parts one after another. */
    public static String concat(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part);
        }
        return text.toString();
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return isNullOrEmpty(text);
    }

    /** True when the text is null, empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when the text has something besides whitespace. */
    public static boolean isValid(CharSequence text) {
        return !isBlank(text);
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    public static String padStart(String text, int length, char padding) {
        StringBuilder padded = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            padded.append(padding);
        }
        return padded.append(text).toString();
    }

    public static boolean startsWith(CharSequence text, char c) {
        return text.length() > 0 && text.charAt(0) == c;
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /** True when the text starts with the prefix (for command actions that end in a name). */
    public static boolean matches(String text, String prefix) {
        return text.startsWith(prefix);
    }

    public static int indexOf(CharSequence text, char c, int startIndex, boolean ignoreCase, int flags) {
        for (int i = Math.max(startIndex, 0); i < text.length(); i++) {
            char d = text.charAt(i);
            if (d == c || ignoreCase && Character.toLowerCase(d) == Character.toLowerCase(c)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        if (ignoreCase) {
            return text.toString().toLowerCase().contains(other.toString().toLowerCase());
        }
        return text.toString().contains(other);
    }

    public static boolean containsText(CharSequence text, CharSequence other, boolean ignoreCase) {
        return contains(text, other, ignoreCase);
    }

    /** The pieces of the text between the delimiters (tried in order at each position). */
    public static List<String> split(CharSequence text, String[] delimiters, int flags) {
        List<String> pieces = new ArrayList<>();
        String s = text.toString();
        int start = 0;
        int i = 0;
        while (i <= s.length()) {
            String found = null;
            for (String delimiter : delimiters) {
                if (!delimiter.isEmpty() && s.startsWith(delimiter, i)) {
                    found = delimiter;
                    break;
                }
            }
            if (found != null) {
                pieces.add(s.substring(start, i));
                i += found.length();
                start = i;
            } else {
                i++;
            }
        }
        pieces.add(s.substring(start));
        return pieces;
    }

    /** The pieces of the text between the separators. */
    public static String[] split(CharSequence text, String separator) {
        return split(text, new String[]{separator}, 0).toArray(new String[0]);
    }

    /** The comma-separated pieces of the text. */
    public static String[] split(CharSequence text) {
        return split(text, ",");
    }
}
