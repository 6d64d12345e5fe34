/*
 * Builds a three-color scheme from a Palette by weighing how much of the image the muted swatches
 * cover against the vibrant ones. The heavier side, unless swapColors overrides it, supplies the
 * container color, and the other side supplies onContainer, lightened. A missing swatch falls back
 * to the other side and then to the theme's colors. The surface color is darkened from the
 * container, so it follows whichever fallback was taken.
 */
package ui.theme2;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;
import app.compat.MiscUtilsKt;
import app.palette.model.ThemeColorScheme;

public final class BlendedColorScheme implements ColorScheme {

    public final int container;

    public final int surface;

    public final int onContainer;

    public BlendedColorScheme(Palette colors, ThemeColorScheme colorScheme, boolean swapColors) {
        Palette.Swatch primarySwatch = colors.getSwatchForTarget(Target.MUTED);
        Integer primaryContainer = primarySwatch != null ? primarySwatch.getRgb() : null;
        colors.getSwatchForTarget(Target.LIGHT_MUTED);
        colors.getSwatchForTarget(Target.DARK_MUTED);
        Palette.Swatch secondarySwatch = colors.getSwatchForTarget(Target.VIBRANT);
        Integer secondaryContainer = secondarySwatch != null ? secondarySwatch.getRgb() : null;
        colors.getSwatchForTarget(Target.LIGHT_VIBRANT);
        colors.getSwatchForTarget(Target.DARK_VIBRANT);

        // Each side's weight is the sum of the populations of three swatches: the muted ones for
        // primary, and the vibrant ones for secondary. A missing swatch counts as 0.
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

        // True only when the muted total strictly exceeds the vibrant total, e.g. muted
        // 50+20+10=80 against vibrant 30+0+15=45; a tie goes to the else branch.
        boolean equalish = secondaryContainerCount < primaryContainerCount;
        // With swapColors set, the vibrant-led else branch is taken whatever the weights are.
        if (!swapColors && equalish) {
            // Here onContainer prefers the lightened vibrant color while container prefers the raw
            // muted color; when only one swatch exists, that swatch is darkened by 0.7f before it
            // is used as container.
            onContainer = secondaryContainer != null
                    ? MiscUtilsKt.lightenColor(secondaryContainer) : primaryContainer != null
                    ? MiscUtilsKt.lightenColor(primaryContainer) : colorScheme.detailsColorMode;
            container = primaryContainer != null
                    ? primaryContainer : secondaryContainer != null
                    ? MiscUtilsKt.darkenColor(secondaryContainer, 0.7f) : colorScheme.mainColorMode;
        } else {
            onContainer = primaryContainer != null
                    ? MiscUtilsKt.lightenColor(primaryContainer)
                    : secondaryContainer != null
                            ? MiscUtilsKt.lightenColor(secondaryContainer)
                            : colorScheme.detailsColorMode;
            container = secondaryContainer != null
                    ? secondaryContainer : primaryContainer != null
                    ? MiscUtilsKt.darkenColor(primaryContainer, 0.7f) : colorScheme.mainColorMode;
        }
        // Computed after both branches, so it always follows the chosen container, including the
        // theme's mainColorMode when neither swatch exists.
        surface = MiscUtilsKt.darkenColor(container, 0.9f);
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
