package prirelor.gmmp.theme;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * The colours of a theme: accent (selected items, headings), highlight (the playing row), icons
 * and the drawer background, and whether it is a dark theme.
 */
public class ThemeColors {
    public static final int FILTER_ACCENT = 0;
    public static final int FILTER_ICON = 1;
    public static final int FILTER_HIGHLIGHT = 2;

    protected int accentColor;
    protected int highlightColor;
    protected int iconColor;
    protected int drawerBackgroundColor;
    protected boolean dark;

    public ThemeColors(int accentColor, int highlightColor, int iconColor, int drawerBackgroundColor, boolean dark) {
        this.accentColor = accentColor;
        this.highlightColor = highlightColor;
        this.iconColor = iconColor;
        this.drawerBackgroundColor = drawerBackgroundColor;
        this.dark = dark;
    }

    protected ThemeColors(ThemeColors other) {
        this(other.accentColor, other.highlightColor, other.iconColor, other.drawerBackgroundColor, other.dark);
    }

    /**
     * The colours of the default theme (dark, blue accent).
     */
    public static ThemeColors defaults() {
        return new ThemeColors(0xFF33B5E5, 0xFF33B5E5, Color.WHITE, 0xFF202020, true);
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getDrawerBackgroundColor() {
        return drawerBackgroundColor;
    }

    public boolean isDark() {
        return dark;
    }

    /**
     * Tints the drawable with one of this theme's colours (FILTER_ACCENT, FILTER_ICON or
     * FILTER_HIGHLIGHT); with mutate, a copy is tinted so other users of the drawable keep theirs.
     */
    public Drawable applyFilter(int which, Drawable drawable, boolean mutate) {
        if (drawable == null) {
            return null;
        }
        int color;
        switch (which) {
            case FILTER_ACCENT:
                color = accentColor;
                break;
            case FILTER_ICON:
                color = iconColor;
                break;
            default:
                color = highlightColor;
                break;
        }
        Drawable result = mutate ? drawable.mutate() : drawable;
        result.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return result;
    }
}
