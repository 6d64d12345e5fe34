/*
 * Exposes a selection by its index; an id is optional and null by default.
 */
package app.menu2;

public interface SelectionSource {
    default Integer getSelectedId() {
        return null;
    }

    int getSelectedIndex();
}
