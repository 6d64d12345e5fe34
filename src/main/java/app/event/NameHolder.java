/*
 * Immutable wrapper around a single String name, stored exactly as passed.
 */
package app.event;

public final class NameHolder {
    public final String name;

    public NameHolder(String s) {
        name=s;
    }
}
