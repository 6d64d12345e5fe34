package app.theme;

/**
 * Attribute resource ids kept in a fixed order; reordering changes which id each index yields.
 */
public final class ThemeAttrs {
    public static final int[] themeAttrs = {2130969146, 2130969147, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
            2130969156, 2130969157, 2130969158, 2130969159};
}
