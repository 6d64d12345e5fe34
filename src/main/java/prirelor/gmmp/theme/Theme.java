package prirelor.gmmp.theme;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A named theme of the catalogue: a style ("Dark", "Light"...) and a colour name, with its
 * colours. Applying it stores its key as the chosen theme and makes it current.
 */
public class Theme extends ThemeColors {
    public static final String PREF_THEME = "ui_theme_template";

    private final String style;
    private final String name;

    public Theme(String style, String name, int accentColor, int highlightColor, int iconColor,
                 int drawerBackgroundColor, boolean dark) {
        super(accentColor, highlightColor, iconColor, drawerBackgroundColor, dark);
        this.style = style;
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    /**
     * "style name", the key the catalogue files it under.
     */
    public String getKey() {
        return style + " " + name;
    }

    public void apply(Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PREF_THEME, getKey()).apply();
        ThemeManager.getInstance().setTheme(this);
    }

    /**
     * The theme key stored by apply, or null.
     */
    public static String getStoredKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_THEME, null);
    }
}
