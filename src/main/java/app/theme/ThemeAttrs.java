package app.theme;

import prirelor.gmmp.R;

/**
 * Attribute resource ids kept in a fixed order; reordering changes which id each index yields.
 */
public final class ThemeAttrs {
    public static final int[] themeAttrs = {R.attr.appThemeAttr1, R.attr.appThemeAttr2, R.attr.appThemeAttr3, R.attr.appThemeAttr4, R.attr.appThemeAttr5, R.attr.appThemeAttr6, R.attr.appThemeAttr7,
            R.attr.appThemeAttr8, R.attr.appThemeAttr9, R.attr.appThemeAttr10, R.attr.appThemeAttr11};

    /** A theme colour of the app's theme (an attr such as R.attr.themeColor), from the colour source. */
    public static int resolveColor(app.functions.Aesthetic aesthetic, int attr) {
        return aesthetic.attrColor(attr);
    }
}
