/*
 * Read-only access to a scheme's surface, container and onContainer colors.
 */
package ui.theme2;

public interface ColorScheme {

    int getSurface();

    int getContainer();

    int getOnContainer();
}
