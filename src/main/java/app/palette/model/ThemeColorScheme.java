/*
 * Builds one snapshot of the app's theme colours from the current Aesthetic. The constructor first
 * reads the colour mode and the three colour ids of the main, playing and details areas. It then
 * asks ThemeResolver for nine theme colours, which come from the static themeColorTables keyed by
 * theme id and attribute id. Finally, each area takes its accent and primary colours from the dark
 * tint pair when the darkness of its mode matches the theme's, and from the light pair otherwise.
 * The final fields are set only in the constructor, so a theme change needs a new instance.
 */
package app.palette.model;

import app.functions.Aesthetic;

import app.compat.MiscUtilsKt;

import app.util6.Pair2;

import android.content.Context;

import java.util.Map;

import collections.MapBuilder;
import prirelor.gmmp.R;

public final class ThemeColorScheme {

    /**
     * Six themes, each mapped to the same nine attributes. Each GMTE_Theme_X has the same table as
     * GMTE_Theme_Material_X2. Values are stored as longs because many exceed Integer.MAX_VALUE. intValue()
     * keeps the low 32 bits, so 4294967295L becomes -1. Every inner map must hold all nine
     * attributes the constructor asks for. A missing one makes get return null, and intValue then
     * throws NullPointerException.
     */
    public static final Object themeColorTables = MapBuilder.mapOf(
            new Pair2<>(R.style.GMTE_Theme_Light, MapBuilder.mapOf(new Pair2<>(android.R.attr.textColorPrimary, 3724541952L), new Pair2<>(android.R.attr.textColorSecondary, 2315255808L), new Pair2<>(android.R.attr.windowBackground, 4294638330L), new Pair2<>(android.R.attr.textColorPrimaryInverse, 4294967295L), new Pair2<>(android.R.attr.textColorSecondaryInverse, 3019898879L), new Pair2<>(2130969221, 3707764736L), new Pair2<>(2130969223, 1610612736L), new Pair2<>(2130969222, 4294967295L), new Pair2<>(2130969224, 2147483647L))),
            new Pair2<>(R.style.GMTE_Theme_Material_Light2, MapBuilder.mapOf(new Pair2<>(android.R.attr.textColorPrimary, 3724541952L), new Pair2<>(android.R.attr.textColorSecondary, 2315255808L), new Pair2<>(android.R.attr.windowBackground, 4294638330L), new Pair2<>(android.R.attr.textColorPrimaryInverse, 4294967295L), new Pair2<>(android.R.attr.textColorSecondaryInverse, 3019898879L), new Pair2<>(2130969221, 3707764736L), new Pair2<>(2130969223, 1610612736L), new Pair2<>(2130969222, 4294967295L), new Pair2<>(2130969224, 2147483647L))),
            new Pair2<>(R.style.GMTE_Theme_Dark, MapBuilder.mapOf(new Pair2<>(android.R.attr.textColorPrimary, 4294967295L), new Pair2<>(android.R.attr.textColorSecondary, 3019898879L), new Pair2<>(android.R.attr.windowBackground, 4281348144L), new Pair2<>(android.R.attr.textColorPrimaryInverse, 3724541952L), new Pair2<>(android.R.attr.textColorSecondaryInverse, 2315255808L), new Pair2<>(2130969221, 4294967295L), new Pair2<>(2130969223, 2147483647L), new Pair2<>(2130969222, 3707764736L), new Pair2<>(2130969224, 1610612736L))),
            new Pair2<>(R.style.GMTE_Theme_Material_Dark2, MapBuilder.mapOf(new Pair2<>(android.R.attr.textColorPrimary, 4294967295L), new Pair2<>(android.R.attr.textColorSecondary, 3019898879L), new Pair2<>(android.R.attr.windowBackground, 4281348144L), new Pair2<>(android.R.attr.textColorPrimaryInverse, 3724541952L), new Pair2<>(android.R.attr.textColorSecondaryInverse, 2315255808L), new Pair2<>(2130969221, 4294967295L), new Pair2<>(2130969223, 2147483647L), new Pair2<>(2130969222, 3707764736L), new Pair2<>(2130969224, 1610612736L))),
            new Pair2<>(R.style.GMTE_Theme_Black, MapBuilder.mapOf(new Pair2<>(android.R.attr.textColorPrimary, 4294967295L), new Pair2<>(android.R.attr.textColorSecondary, 3019898879L), new Pair2<>(android.R.attr.windowBackground, 4278190080L), new Pair2<>(android.R.attr.textColorPrimaryInverse, 3724541952L), new Pair2<>(android.R.attr.textColorSecondaryInverse, 2315255808L), new Pair2<>(2130969221, 4294967295L), new Pair2<>(2130969223, 2147483647L), new Pair2<>(2130969222, 3707764736L), new Pair2<>(2130969224, 1610612736L))),
            new Pair2<>(R.style.GMTE_Theme_Material_Black2, MapBuilder.mapOf(new Pair2<>(android.R.attr.textColorPrimary, 4294967295L), new Pair2<>(android.R.attr.textColorSecondary, 3019898879L), new Pair2<>(android.R.attr.windowBackground, 4278190080L), new Pair2<>(android.R.attr.textColorPrimaryInverse, 3724541952L), new Pair2<>(android.R.attr.textColorSecondaryInverse, 2315255808L), new Pair2<>(2130969221, 4294967295L), new Pair2<>(2130969223, 2147483647L), new Pair2<>(2130969222, 3707764736L), new Pair2<>(2130969224, 1610612736L)))
    );

    /**
     * Colour modes of the three areas, read from Aesthetic by attribute id; matchesDark compares
     * each of them with isDarkTheme.
     */
    public final int mainColorMode;

    /**
     * Read by the same keys that ThemeManager.applyDefaultTheme fills with default colour
     * resources.
     */
    public int mainPrimaryColorId;
    public int mainAccentColorId;
    public int mainPrimaryDarkColorId;

    public final int playingColorMode;
    public int playingPrimaryColorId;
    public int playingAccentColorId;
    public int playingPrimaryDarkColorId;

    public final int detailsColorMode;
    public int detailsPrimaryColorId;
    public int detailsAccentColorId;
    public int detailsPrimaryDarkColorId;

    /**
     * These resolved colour ints are chosen at the end of the constructor from the two tint pairs,
     * not from the colour ids above.
     */
    public final int mainPrimaryColor;
    public final int mainAccentColor;

    public final int playingPrimaryColor;
    public final int playingAccentColor;

    public final int detailsPrimaryColor;
    public final int detailsAccentColor;

    /**
     * playingPrimaryDark, playingPrimary and playingAccent start as copies of the playingColor
     * ids, and unlike the resolved colour fields they are not final.
     */
    public int playingPrimaryDark;
    public final int themeId;
    /**
     * Read once; matchesDark uses it for all three areas.
     */
    public final boolean isDarkTheme;

    /**
     * Looked up in themeColorTables for themeId during construction, so they don't follow a later
     * theme change.
     */
    public final int textPrimary;
    public final int textSecondary;
    public final int windowBackground;
    public final int textPrimaryInverse;
    public final int textSecondaryInverse;
    /**
     * There are two tint pairs. The dark pair feeds areas whose mode matches the theme's darkness,
     * and the light pair feeds the rest.
     */
    public final int tintLight;
    public final int tintLightAlt;
    public final int tintDark;
    public final int tintDarkAlt;
    public int playingPrimary;
    public int playingAccent;

    public ThemeColorScheme(Context context) {
        Aesthetic aesthetic = Aesthetic.AestheticCompanion.current();

        mainColorMode = aesthetic.getColorMode(2130968925);
        playingColorMode = aesthetic.getColorMode(2130968927);
        detailsColorMode = aesthetic.getColorMode(2130968893);

        // Must be set before the matchesDark calls at the end of the constructor, which read it.
        isDarkTheme = aesthetic.isDark();

        playingAccentColorId = aesthetic.getColorId("playingColorAccent");
        playingPrimaryColorId = aesthetic.getColorId("playingColorPrimary");
        playingPrimaryDarkColorId = aesthetic.getColorId("playingColorPrimaryDark");

        mainAccentColorId = aesthetic.getColorId("mainColorAccent");
        mainPrimaryColorId = aesthetic.getColorId("mainColorPrimary");
        mainPrimaryDarkColorId = aesthetic.getColorId("mainColorPrimaryDark");

        detailsAccentColorId = aesthetic.getColorId("detailsColorAccent");
        detailsPrimaryColorId = aesthetic.getColorId("detailsColorPrimary");
        detailsPrimaryDarkColorId = aesthetic.getColorId("detailsColorPrimaryDark");

        // These copy ids, not colours: right after construction playingAccent equals
        // playingAccentColorId.
        playingAccent = playingAccentColorId;
        playingPrimary = playingPrimaryColorId;
        playingPrimaryDark = playingPrimaryDarkColorId;

        // themeId picks the colour table for every resolveColor call below, and ThemeResolver maps
        // unlisted ids onto a listed table.
        themeId = aesthetic.getThemeId();

        textPrimary = ThemeResolver.resolveColor(context, themeId, android.R.attr.textColorPrimary);
        textSecondary = ThemeResolver.resolveColor(context, themeId, android.R.attr.textColorSecondary);
        windowBackground = ThemeResolver.resolveColor(context, themeId, android.R.attr.windowBackground);
        textPrimaryInverse = ThemeResolver.resolveColor(context, themeId, android.R.attr.textColorPrimaryInverse);
        textSecondaryInverse = ThemeResolver.resolveColor(context, themeId, android.R.attr.textColorSecondaryInverse);

        // Each of the six tables holds all four tint attributes, so these lookups find a value
        // whatever the theme id is.
        tintLight = ThemeResolver.resolveColor(context, themeId, 2130969221);
        tintLightAlt = ThemeResolver.resolveColor(context, themeId, 2130969223);

        tintDark = ThemeResolver.resolveColor(context, themeId, 2130969222);
        tintDarkAlt = ThemeResolver.resolveColor(context, themeId, 2130969224);

        // For example, on a dark theme a mode that isDarkColor reports as dark gives true, so the
        // main area takes tintDark as accent and tintDarkAlt as primary. On the same theme a light
        // mode gives false, and the area takes tintLight and tintLightAlt instead.
        if (matchesDark(mainColorMode)) {
            mainAccentColor = tintDark;
            mainPrimaryColor = tintDarkAlt;
        } else {
            mainAccentColor = tintLight;
            mainPrimaryColor = tintLightAlt;
        }

        if (matchesDark(playingColorMode)) {
            playingAccentColor = tintDark;
            playingPrimaryColor = tintDarkAlt;
        } else {
            playingAccentColor = tintLight;
            playingPrimaryColor = tintLightAlt;
        }

        if (matchesDark(detailsColorMode)) {
            detailsAccentColor = tintDark;
            detailsPrimaryColor = tintDarkAlt;
            // The early return skips the light assignments below, and each final details field is
            // still assigned exactly once on both paths, as Java requires.
            return;
        }
        detailsAccentColor = tintLight;
        detailsPrimaryColor = tintLightAlt;
    }

    /**
     * True when the mode and the theme agree, dark with dark or light with light, as judged by
     * MiscUtilsKt.isDarkColor for the mode.
     */
    public final boolean matchesDark(int colorMode) {
        return MiscUtilsKt.isDarkColor(colorMode) == isDarkTheme;
    }

    /**
     * Maps a theme id to one of six table keys and reads one attribute from that table.
     */
    public static final class ThemeResolver {

        /**
         * For example, legacy_theme_black fails the Light and Dark tests and lands on
         * GMTE_Theme_Black. GMTE_Theme_Material_Light2 fails the first test, is set to Dark, and
         * is then replaced by its own key, while an unlisted id keeps GMTE_Theme_Dark.
         */
        public static int resolveColor(Context context, int themeId, int attributeId) {

            // alternate and unknown theme ids are mapped onto a theme that has a colour table
            int tableTheme = R.style.GMTE_Theme_Light;

            // Any other unlisted id gets the GMTE_Theme_Dark table, so the outer lookup never misses.
            if (themeId != R.style.GMTE_Theme_Light && themeId != R.raw.legacy_theme_light) {
                tableTheme = R.style.GMTE_Theme_Dark;
                if (themeId != R.style.GMTE_Theme_Dark && themeId != R.raw.legacy_theme_dark) {
                    if (themeId == R.style.GMTE_Theme_Black || themeId == R.raw.legacy_theme_black) {
                        tableTheme = R.style.GMTE_Theme_Black;
                    } else if (themeId == R.style.GMTE_Theme_Material_Light2) {
                        tableTheme = R.style.GMTE_Theme_Material_Light2;
                    } else if (themeId == R.style.GMTE_Theme_Material_Dark2) {
                        tableTheme = R.style.GMTE_Theme_Material_Dark2;
                    } else if (themeId == R.style.GMTE_Theme_Material_Black2) {
                        tableTheme = R.style.GMTE_Theme_Material_Black2;
                    }
                }
            }

            // The result comes only from themeColorTables: the theme key picks the inner map and
            // the attribute id picks the value, which is cast through Number because the stored
            // values are Longs.
            return ((Number) ((Map) ((Map) themeColorTables).get(tableTheme)).get(attributeId)).intValue();
        }
    }
}
