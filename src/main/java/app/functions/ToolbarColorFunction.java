/*
 * Produces toolbar color streams for one theme store. Kind 0 takes a color Integer and reads
 * "toolbar_subtitle_color", defaulting to that color at 0.87 alpha. Any other kind takes a Boolean
 * and flat-maps the primary text color attribute when true, or the inverse one when false, into
 * the matching handler.
 */
package app.functions;

import callbacks.ActionHandler;
import app.compat.MiscUtilsKt;
import app.compat.RxExtensions;
import app.functions.Callback;

public final class ToolbarColorFunction implements Callback {
    public final int kind;
    public final ThemeStore theme;

    public ToolbarColorFunction(ThemeStore themeStore, int kind) {
        this.kind = kind;
        this.theme = themeStore;
    }

    @Override
    public final Object invoke(Object obj) {
        ThemeStore themeStore = this.theme;
        if (this.kind != 0) {
            return ((Boolean) obj).booleanValue() ? RxExtensions.flatMapUnbounded(themeStore.attribute(android.R.attr.textColorPrimary), new ActionHandler(themeStore, 1)) : RxExtensions.flatMapUnbounded(themeStore.attribute(android.R.attr.textColorPrimaryInverse), new InverseTextColorHandler(themeStore, 0));
        }
        return themeStore.prefs().getInteger(MiscUtilsKt.withAlpha((Integer) obj, 0.87f), "toolbar_subtitle_color").asObservable();
    }
}
