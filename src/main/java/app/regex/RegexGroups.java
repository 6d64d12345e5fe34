package app.regex;

/** The groups of a match, read by index. */
public final class RegexGroups {
    public final RegexMatch match;

    public RegexGroups(RegexMatch match) {
        this.match = match;
    }
}
