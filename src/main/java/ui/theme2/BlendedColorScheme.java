package ui.theme2;

import E0.b_2;
import E0.c_2;
import app.compat.MiscUtilsKt;
import app.palette.model.ThemeColorScheme;

/**
 * Picks its colours from swatches in colors. The ThemeColorScheme colours are used only when the
 * chosen swatches are absent.
 */
public final class BlendedColorScheme implements ColorScheme {

    public final int container;

    public final int surface;

    public final int onContainer;

    public BlendedColorScheme(b_2 colors, ThemeColorScheme colorScheme, boolean swapColors) {
        b_2.e_2 primarySwatch = colors.b(c_2.h);
        Integer primaryContainer = primarySwatch != null ? primarySwatch.d : null;
        colors.b(c_2.g);
        colors.b(c_2.i);
        b_2.e_2 secondarySwatch = colors.b(c_2.e);
        Integer secondaryContainer = secondarySwatch != null ? secondarySwatch.d : null;
        colors.b(c_2.d);
        colors.b(c_2.f);

        // Each side's weight is the sum of the e fields of three swatches: h, g and i for primary,
        // and e, d and f for secondary. A missing swatch counts as 0.
        b_2.e_2 swatch = colors.b(c_2.h);
        int primaryContainerCount = swatch != null ? swatch.e : 0;
        swatch = colors.b(c_2.g);
        primaryContainerCount += swatch != null ? swatch.e : 0;
        swatch = colors.b(c_2.i);
        primaryContainerCount += swatch != null ? swatch.e : 0;
        swatch = colors.b(c_2.e);
        int secondaryContainerCount = swatch != null ? swatch.e : 0;
        swatch = colors.b(c_2.d);
        secondaryContainerCount += swatch != null ? swatch.e : 0;
        swatch = colors.b(c_2.f);
        secondaryContainerCount += swatch != null ? swatch.e : 0;

        // True only when secondary is strictly lighter in weight, so a tie goes to the else
        // branch. For example, primary 10+5+0=15 and secondary 8+0+4=12 gives true.
        boolean equalish = secondaryContainerCount < primaryContainerCount;
        // swapColors forces the else branch whatever the weights are.
        if (!swapColors && equalish) {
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
        // Surface is always derived from container, even when container came from mainColorMode.
        // It never uses playingColorMode.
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
