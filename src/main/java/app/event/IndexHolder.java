/*
 * Immutable wrapper around a single int index, with no equality override.
 */
package app.event;

public final class IndexHolder {
    public final int index;

    public IndexHolder(int i2) {
        index = i2;
    }
}
