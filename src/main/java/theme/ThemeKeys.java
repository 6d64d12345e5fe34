package theme;

import app.functions.Aesthetic;
import attributes.ThemeAttributes;

/** Names of the theme store's keys. */
public final class ThemeKeys {
    private ThemeKeys() {
    }

    /** The key of the status bar colour (an override of android:statusBarColor). */
    public static String getStatusBarColorName(Aesthetic aesthetic) {
        return ThemeAttributes.getStatusBarColorName(aesthetic);
    }
}
