package app.callback3;

/**
 * What a screen shows while its list is empty: a priority or mode, and up to three resource ids
 * (the default one, commonly the title; the first, commonly the icon; the second, commonly the
 * text). A null id shows nothing in that place; by default the priority is 0 and all ids null.
 */
public interface IntProvider {
    default int getPriority() {
        return 0;
    }

    default Integer getDefaultValue() {
        return null;
    }

    default Integer getFirstValue() {
        return null;
    }

    default Integer getSecondValue() {
        return null;
    }
}
