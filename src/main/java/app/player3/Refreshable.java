/*
 * Declares a single refresh request with no arguments.
 */
package app.player3;

public interface Refreshable {
  void refresh();
}
