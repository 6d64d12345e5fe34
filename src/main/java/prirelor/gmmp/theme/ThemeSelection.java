package prirelor.gmmp.theme;

import android.content.Context;

/**
 * A theme picked for preview but not applied: its colours, posted sticky so the preview screen
 * can show them.
 */
public class ThemeSelection extends ThemeColors {
    private final Theme theme;

    public ThemeSelection(Context context, Theme theme) {
        super(theme != null ? theme : ThemeColors.defaults());
        this.theme = theme;
    }

    public Theme getTheme() {
        return theme;
    }
}
