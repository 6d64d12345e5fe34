/*
 * Final concrete subclass of TextHolder that inherits its mutable text field unchanged.
 */
package app.event;

public final class StringEvent extends TextHolder {
}
