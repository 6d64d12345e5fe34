package app.regex;

import java.util.regex.Matcher;

/** One match of a pattern in a text, with the matcher that found it. */
public final class RegexMatch {
    public final Matcher matcher;

    public RegexMatch(Matcher matcher) {
        this.matcher = matcher;
    }
}
