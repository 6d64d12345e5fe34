package builders;

/** Appends several texts to a builder in turn (a null appends "null"). */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder appendAll(StringBuilder builder, String... values) {
        for (String value : values) {
            builder.append(value);
        }
        return builder;
    }
}
