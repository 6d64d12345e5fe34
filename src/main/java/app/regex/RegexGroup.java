package app.regex;

import app.ranges.IntRange2;

/** A group of a match: its text and where it is in the matched text. */
public final class RegexGroup {
    public final String value;
    public final IntRange2 range;

    public RegexGroup(String value, IntRange2 range) {
        this.value = value;
        this.range = range;
    }
}
