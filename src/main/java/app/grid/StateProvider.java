/*
 * Supplies the current grid state that GridRefresher applies to its screen.
 */
package app.grid;

public interface StateProvider {
    GridState getCurrentGridState();
}
