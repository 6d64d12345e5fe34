package text;

/**
 * Numbers read from text: null when the text is not a number of that kind (as Kotlin's
 * toIntOrNull, toLongOrNull, toFloatOrNull).
 */
public final class NumberParser {
    private NumberParser() {
    }

    public static Integer parseInt(String text) {
        return text == null ? null : kotlin.text.StringsKt.toIntOrNull(text);
    }

    public static Long parseLong(String text) {
        return text == null ? null : kotlin.text.StringsKt.toLongOrNull(text);
    }

    public static Float toFloatOrNull(String text) {
        return text == null ? null : kotlin.text.StringsKt.toFloatOrNull(text);
    }
}
