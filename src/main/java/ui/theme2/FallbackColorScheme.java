/*
 * Derives a three-color scheme from a single Palette swatch, falling back to the theme's fixed
 * colors as a set when that swatch is missing. Muted and vibrant populations are compared to pick
 * the swatch, and swapColors forces the vibrant path. From the chosen swatch, onContainer is its
 * lightened color, container is the swatch darkened by 0.7f, and surface is that container
 * darkened again by 0.9f.
 */
package ui.theme2;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import app.compat.MiscUtilsKt;
import app.palette.model.ThemeColorScheme;

/** @noinspection DuplicatedCode*/
public final class FallbackColorScheme implements ColorScheme {

    public final int container;

    public final int surface;

    public final int onContainer;

    public FallbackColorScheme(Palette colors, ThemeColorScheme colorScheme, boolean swapColors) {
        Palette.Swatch primarySwatch = colors.getSwatchForTarget(Target.MUTED);
        Integer primaryContainer = primarySwatch != null ? primarySwatch.getRgb() : null;
        Palette.Swatch secondarySwatch = colors.getSwatchForTarget(Target.VIBRANT);
        Integer secondaryContainer = secondarySwatch != null ? secondarySwatch.getRgb() : null;

        // Weights are summed across all three muted and all three vibrant targets, with a missing
        // swatch counting as 0.
        Palette.Swatch swatch = colors.getSwatchForTarget(Target.MUTED);
        int primaryContainerCount = swatch != null ? swatch.getPopulation() : 0;
        swatch = colors.getSwatchForTarget(Target.LIGHT_MUTED);
        primaryContainerCount += swatch != null ? swatch.getPopulation() : 0;
        swatch = colors.getSwatchForTarget(Target.DARK_MUTED);
        primaryContainerCount += swatch != null ? swatch.getPopulation() : 0;
        swatch = colors.getSwatchForTarget(Target.VIBRANT);
        int secondaryContainerCount = swatch != null ? swatch.getPopulation() : 0;
        swatch = colors.getSwatchForTarget(Target.LIGHT_VIBRANT);
        secondaryContainerCount += swatch != null ? swatch.getPopulation() : 0;
        swatch = colors.getSwatchForTarget(Target.DARK_VIBRANT);
        secondaryContainerCount += swatch != null ? swatch.getPopulation() : 0;

        // True only when the summed muted populations strictly exceed the vibrant ones; equal
        // totals take the else branch.
        boolean equalish = secondaryContainerCount < primaryContainerCount;
        if (!swapColors && equalish) {
            // This branch uses only the muted swatch and never falls back to the vibrant one, so a
            // missing muted swatch goes straight to the theme colors.
            if (primaryContainer == null) {
                onContainer = colorScheme.detailsColorMode;
                container = colorScheme.mainColorMode;
                surface = colorScheme.playingColorMode;
            } else {
                onContainer = MiscUtilsKt.lightenColor(primaryContainer);
                container = MiscUtilsKt.darkenColor(primaryContainer, 0.7f);
                surface = MiscUtilsKt.darkenColor(container, 0.9f);
            }
        } else {
            // Prefers the vibrant swatch and falls back to the muted one; with neither present,
            // all three colors come from the theme, including playingColorMode for surface.
            Integer containerColor = secondaryContainer != null ? secondaryContainer : primaryContainer;
            if (containerColor == null) {
                onContainer = colorScheme.detailsColorMode;
                container = colorScheme.mainColorMode;
                surface = colorScheme.playingColorMode;
            } else {
                onContainer = MiscUtilsKt.lightenColor(containerColor);
                container = MiscUtilsKt.darkenColor(containerColor, 0.7f);
                surface = MiscUtilsKt.darkenColor(container, 0.9f);
            }
        }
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
