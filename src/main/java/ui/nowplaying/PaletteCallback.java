/*
 * Turns a generated palette into a color scheme and passes it to the callback given to
 * extractPalette. The two fields hold that callback and the presenter whose theme and preferences
 * are read.
 */
package ui.nowplaying;

import app.functions.Callback;

import app.palette.model.ThemeColorScheme;

import optional.Preference2;

import androidx.palette.graphics.Palette;

import ui.theme2.BlendedColorScheme;
import ui.theme2.ColorScheme;
import ui.theme2.FallbackColorScheme;

public final class PaletteCallback implements Palette.PaletteAsyncListener {
    public final Callback $callback;
    public final NowPlayingPresenter this$0;

    public PaletteCallback(Callback callback, NowPlayingPresenter nowPlayingPresenter) {
        this.$callback = callback;
        this.this$0 = nowPlayingPresenter;
    }

    @Override // androidx.palette.graphics.Palette.PaletteAsyncListener
    public final void onGenerated(Palette p1) {
        ColorScheme colorScheme;
        // A null palette invokes no callback, so the current schemes stay as they are.
        if (p1 != null) {
            // With palettes enabled, the palette goes to FallbackColorScheme, otherwise to
            // BlendedColorScheme; both also receive the theme colors and the fade preference.
            if (((Boolean) ((Preference2) this.this$0.palettesEnabled.getValue()).getValue()).booleanValue()) {
                this.this$0.theme.getClass();
                ThemeColorScheme colorTheme = this.this$0.theme.colorTheme;
                colorScheme = new FallbackColorScheme(p1, colorTheme, ((Boolean) ((Preference2) this.this$0.fadeEnabled.getValue()).getValue()).booleanValue());
            } else {
                this.this$0.theme.getClass();
                ThemeColorScheme colorTheme2 = this.this$0.theme.colorTheme;
                colorScheme = new BlendedColorScheme(p1, colorTheme2, ((Boolean) ((Preference2) this.this$0.fadeEnabled.getValue()).getValue()).booleanValue());
            }
            this.$callback.invoke(colorScheme);
        }
    }
}
