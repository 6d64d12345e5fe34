/*
 * Holds a process-wide ThemeManager with a ThemeColorScheme, created on first request by
 * ThemeManagerFactory.getInstance. That call initialises Aesthetic, resets the stored theme to
 * defaults on first run or when the stored theme id is none of the six GMTE styles, and only then
 * builds the colour scheme, so the scheme sees the reset values. applyDefaultTheme writes those
 * defaults: it removes colour overrides, selects the dark theme and the default colour resources
 * for the three areas, and clears the first-run flag.
 */
package app.palette.model;

import app.functions.Aesthetic;

import app.attrs.AttributeKeys;

import app.compat.PreferenceUtils;

import app.support.ErrorLogger;

import android.content.Context;
import android.content.SharedPreferences;
import prirelor.gmmp.R;

public final class ThemeManager {

    /**
     * Set only after a complete build, and it stays null when Aesthetic isn't attached.
     */
    public static ThemeManager instance;

    /**
     * Assigned in getInstance after any reset to the defaults.
     */
    public ThemeColorScheme colorTheme;

    public static void applyDefaultTheme() {
        Aesthetic aesthetic = Aesthetic.DEFAULT;

        // Without an attached default Aesthetic the removal is skipped, but the writes below still
        // go through AestheticCompanion.current().
        if (aesthetic != null) {
            PreferenceUtils.removePreferences(aesthetic.getPreferences(),
                    AttributeKeys.getAttributeName(aesthetic, android.R.attr.textColorPrimary),
                    AttributeKeys.getAttributeName(aesthetic, android.R.attr.textColorSecondary),
                    AttributeKeys.getAttributeName(aesthetic, android.R.attr.textColorPrimaryInverse),
                    AttributeKeys.getAttributeName(aesthetic, android.R.attr.textColorSecondaryInverse),
                    AttributeKeys.getAttributeName(aesthetic, android.R.attr.windowBackground),
                    AttributeKeys.getStatusBarColorName(aesthetic),
                    AttributeKeys.getAttributeName(aesthetic, android.R.attr.navigationBarColor),
                    "toolbar_icon_color",
                    "toolbar_title_color",
                    "toolbar_subtitle_color");
        }

        Aesthetic defaultAesthetic = Aesthetic.AestheticCompanion.current();

        SharedPreferences.Editor prefs = defaultAesthetic.getEditor();
        Integer defaultTheme = Aesthetic.STYLE_MAP.get(R.style.GMTE_Theme_Dark);
        // Falls back to 0 when STYLE_MAP has no entry for that theme.
        prefs.putInt("activity_theme_default", defaultTheme != null ? defaultTheme.intValue() : 0);

        // set default primary, dark, and accent colors
        Aesthetic.setDefaultPrimary(defaultAesthetic, null, 1);
        Aesthetic.setDefaultPrimaryDark(defaultAesthetic, null, 1);
        Aesthetic.setDefaultAccent(defaultAesthetic, null, 1);

        // These nine keys are the ones ThemeColorScheme reads with getColorId, and each area gets
        // the same accent, primary and primary dark resources.
        Aesthetic.putColorRef(defaultAesthetic, "playingColorAccent", null, R.color.default_color_accent, 10);
        Aesthetic.putColorRef(defaultAesthetic, "playingColorPrimary", null, R.color.default_color_primary, 10);
        Aesthetic.putColorRef(defaultAesthetic, "playingColorPrimaryDark", null, R.color.default_color_primary_dark, 10);

        Aesthetic.putColorRef(defaultAesthetic, "detailsColorAccent", null, R.color.default_color_accent, 10);
        Aesthetic.putColorRef(defaultAesthetic, "detailsColorPrimary", null, R.color.default_color_primary, 10);
        Aesthetic.putColorRef(defaultAesthetic, "detailsColorPrimaryDark", null, R.color.default_color_primary_dark, 10);

        Aesthetic.putColorRef(defaultAesthetic, "mainColorAccent", null, R.color.default_color_accent, 10);
        Aesthetic.putColorRef(defaultAesthetic, "mainColorPrimary", null, R.color.default_color_primary, 10);
        Aesthetic.putColorRef(defaultAesthetic, "mainColorPrimaryDark", null, R.color.default_color_primary_dark, 10);

        // set to dark theme by default
        SharedPreferences.Editor prefs2 = defaultAesthetic.getEditor();
        // The dark flag is set to true whatever value was stored before.
        prefs2.putBoolean("is_dark", true);
        prefs2.apply();

        // remove the status bar color setting
        defaultAesthetic.getEditor().remove(AttributeKeys.getStatusBarColorName(defaultAesthetic));

        // set first time to false
        defaultAesthetic.getEditor().putBoolean("first_time", false).apply();
    }

    public static final class ThemeManagerFactory {

        /**
         * Returns the existing instance whenever one is set, even for a null context. With no
         * instance and a null context, it returns null without building anything.
         */
        public static ThemeManager getInstance(Context context) {

            if (!(instance == null && context != null)) {
                return instance;
            }

            final ThemeManager manager = new ThemeManager();

            // Aesthetic must be initialised before DEFAULT is read just below.
            Aesthetic.AestheticCompanion.init(context);

            Aesthetic attached = Aesthetic.DEFAULT;
            if (attached == null) {
                ErrorLogger.logError("Not attached");
                // instance stays null here, so the next call with a context tries the whole build
                // again.
                return null;
            }

            if (attached.getPreferences().getBoolean("first_time", true)) {
                applyDefaultTheme();
            } else {
                int theme = Aesthetic.AestheticCompanion.current().getThemeId();
                // Only the six GMTE style ids pass this test; the legacy raw ids that
                // ThemeResolver accepts still lead to a reset here.
                if (theme != R.style.GMTE_Theme_Light &&
                        theme != R.style.GMTE_Theme_Dark &&
                        theme != R.style.GMTE_Theme_Black &&
                        theme != R.style.GMTE_Theme_Material_Light2 &&
                        theme != R.style.GMTE_Theme_Material_Dark2 &&
                        theme != R.style.GMTE_Theme_Material_Black2) {
                    applyDefaultTheme();
                }
            }

            // Built after any reset, so the scheme sees the default colours and theme that were
            // just written.
            manager.colorTheme = new ThemeColorScheme(context);
            ThemeManager.instance = manager;
            return manager;
        }
    }
}
