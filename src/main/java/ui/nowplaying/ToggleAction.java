/*
 * Callback run when an observed preference changes; the kind chosen at construction decides what
 * the new Boolean value triggers.
 */
package ui.nowplaying;

import app.functions.Callback;

import app.palette.model.ThemeColorScheme;
import app.palette.model.ThemeManager;
import kotlin.Unit;
import ui.theme2.ColorScheme;
import ui.theme2.FixedColorScheme;

public final class ToggleAction implements Callback {
    public final int kind;
    public final NowPlayingPresenter presenter;

    public ToggleAction(NowPlayingPresenter nowPlayingPresenter, int i) {
        this.kind = i;
        this.presenter = nowPlayingPresenter;
    }

    @Override // fn.Callback
    public final Object invoke(Object p1) {
        int kind = this.kind;
        Boolean useArtColors = (Boolean) p1;
        // Any kind other than 0 ignores the value, beyond requiring it to be non-null, and reloads
        // the current track art.
        if (kind != 0) {
            useArtColors.getClass();
            this.presenter.refreshPlayingColors();
            return Unit.INSTANCE;
        }

        // Kind 0: unboxing throws NullPointerException on null; true applies artColors to the
        // playing target, and false applies a fixed theme scheme.
        boolean booleanValue = useArtColors;
        NowPlayingPresenter presenter = this.presenter;
        ColorScheme scheme;
        if (booleanValue) {
            scheme = presenter.artColors;
            scheme.getClass();
        } else {
            ThemeManager theme = presenter.theme;
            theme.getClass();
            ThemeColorScheme colorTheme = theme.colorTheme;
            scheme = new FixedColorScheme(colorTheme);
        }
        presenter.applyPlayingColors(scheme);
        return Unit.INSTANCE;
    }
}
