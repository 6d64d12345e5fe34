package app.strings;

import app.widgets.ListItem;

/** Row models built from text templates. */
public final class Strings {
    private Strings() {
    }

    /** A row model of the given view type showing one line per template, in order. */
    public static ListItem newTextItem(int viewType, String... lines) {
        ListItem item = new ListItem(viewType);
        for (String line : lines) {
            item.addLine(line);
        }
        return item;
    }
}
