/*
 * Takes all three colors directly from the theme's color modes, with no palette input:
 * mainColorMode becomes container, playingColorMode becomes surface, and detailsColorMode becomes
 * onContainer.
 */
package ui.theme2;

import app.palette.model.ThemeColorScheme;

public final class FixedColorScheme implements ColorScheme {

    public final int container;

    public final int surface;

    public final int onContainer;

    public FixedColorScheme(ThemeColorScheme colorScheme) {
        container = colorScheme.mainColorMode;
        surface = colorScheme.playingColorMode;
        onContainer = colorScheme.detailsColorMode;
    }

    @Override
    public final int getSurface() {
        return surface;
    }

    @Override
    public final int getContainer() {
        return container;
    }

    @Override
    public final int getOnContainer() {
        return onContainer;
    }
}
