package ui.theme2;

import E0.b_2;
import E0.c_2;
import app.compat.MiscUtilsKt;
import app.palette.model.ThemeColorScheme;

/** @noinspection DuplicatedCode*/
public final class FallbackColorScheme implements ColorScheme {

    public final int container;

    public final int surface;

    public final int onContainer;

    /**
     * Unlike BlendedColorScheme, the chosen swatch colour is always darkened for container. When
     * nothing is found, all three colours, surface included, come from colorScheme.
     */
    public FallbackColorScheme(b_2 colors, ThemeColorScheme colorScheme, boolean swapColors) {
        b_2.e_2 primarySwatch = colors.b(c_2.h);
        Integer primaryContainer = primarySwatch != null ? primarySwatch.d : null;
        b_2.e_2 secondarySwatch = colors.b(c_2.e);
        Integer secondaryContainer = secondarySwatch != null ? secondarySwatch.d : null;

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

        // True only when the secondary weight is strictly smaller. For example, secondary 12 and
        // primary 15 gives true, while a tie of 12 and 12 gives false.
        boolean equalish = secondaryContainerCount < primaryContainerCount;
        if (!swapColors && equalish) {
            // This branch looks only at primary. If primary is absent, the theme colours are used
            // even when a secondary swatch exists.
            if (primaryContainer == null) {
                onContainer = colorScheme.detailsColorMode;
                container = colorScheme.mainColorMode;
                surface = colorScheme.playingColorMode;
            } else {
                onContainer = MiscUtilsKt.lightenColor(primaryContainer);
                container = MiscUtilsKt.darkenColor(primaryContainer, 0.7f);
                // container must be assigned before this line, because surface is darkened from
                // the already darkened container.
                surface = MiscUtilsKt.darkenColor(container, 0.9f);
            }
        } else {
            // Prefers the secondary colour and falls back to primary.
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
