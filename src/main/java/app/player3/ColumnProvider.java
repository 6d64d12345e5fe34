/*
 * Declares a source for the number of grid columns in a given mode.
 */
package app.player3;

public interface ColumnProvider {
  int getColumnCount(int mode);
}
