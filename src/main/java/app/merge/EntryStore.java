package app.merge;

import app.writer.WriteTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the entries handed to it, in the order they arrive.
 */
public final class EntryStore implements WriteTarget {
    public final List<WriteTarget> entries = new ArrayList<>();

    @Override
    public void accept(WriteTarget target) {
        entries.add(target);
    }
}
