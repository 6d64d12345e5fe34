/*
 * Palette filter that reads the presenter's current theme for each candidate color and rejects any
 * color equal to one of the theme's eight tint and text colors.
 */
package ui.nowplaying;

import app.palette.model.ThemeColorScheme;
import app.palette.model.ThemeManager;

import androidx.palette.graphics.Palette;

public final class ColorIndexFilter implements Palette.Filter {

    public final NowPlayingPresenter presenter;

    public ColorIndexFilter(NowPlayingPresenter nowPlayingPresenter) {
        this.presenter = nowPlayingPresenter;
    }

    // Rejects colors that the current theme already uses for tints and text
    @Override // androidx.palette.graphics.Palette.Filter
    public final boolean isAllowed(int color, float[] hsl) {
        boolean allowed;
        ThemeManager theme = this.presenter.theme;
        // getClass() dereferences theme, so the presenter's onCreate must already have set it;
        // otherwise this throws NullPointerException.
        theme.getClass();
        ThemeColorScheme colorTheme = theme.colorTheme;
        // The comparison is on exact color ints, so a color that differs from a theme color by a
        // single channel step still passes.
        if (color != colorTheme.tintLight && color != colorTheme.tintLightAlt && color != colorTheme.tintDark && color != colorTheme.tintDarkAlt && color != colorTheme.textPrimary && color != colorTheme.textPrimaryInverse && color != colorTheme.textSecondary && color != colorTheme.textSecondaryInverse) {
            allowed = true;
        } else {
            allowed = false;
        }
        return allowed;
    }
}
