/*
 * Single callback, refresh, taking no arguments and returning nothing.
 */
package app.callback;

public interface Refreshable {
    void refresh();
}
