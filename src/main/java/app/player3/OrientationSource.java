/*
 * Declares a query for whether the display is in landscape.
 */
package app.player3;

public interface OrientationSource {

  boolean isLandscape();
}
