/*
 * Builds every combination of the three styles and six accents as Theme objects when constructed.
 * It files each theme under its own key and gives each style the set of accent names it offers.
 * Both maps are filled once here and handed out as they are by the getters.
 */
package prirelor.gmmp.theme;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * The themes to choose from: every style in every accent colour. getThemes files them under
 * "style name", getThemeSets lists the names of each style.
 */
public class ThemeCatalog {
    private static final String[] STYLES = {"Dark", "Black", "Light"};
    private static final String[] NAMES = {"Default", "Blue", "Green", "Orange", "Purple", "Red"};
    /**
     * Matched to NAMES by index, so both arrays must stay the same length; each accent also serves
     * as the theme's highlight colour.
     */
    private static final int[] ACCENTS = {0xFF33B5E5, 0xFF2196F3, 0xFF4CAF50, 0xFFFF9800, 0xFF9C27B0, 0xFFF44336};

    private final HashMap<String, Theme> themes = new HashMap<>();
    private final HashMap<String, TreeSet<String>> themeSets = new HashMap<>();

    public ThemeCatalog(Context context) {
        for (String style : STYLES) {
            // Only "Light" counts as light, so both Dark and Black build dark themes with white
            // icons.
            boolean dark = !"Light".equals(style);
            int icon = dark ? Color.WHITE : 0xFF424242;
            // Black gets Color.BLACK; Dark and Light each get their own fixed drawer colour.
            int drawer = "Black".equals(style) ? Color.BLACK : (dark ? 0xFF202020 : 0xFFF5F5F5);
            // A TreeSet sorts names alphabetically, so a style lists Blue, Default, Green, Orange,
            // Purple, Red rather than the order of NAMES.
            TreeSet<String> names = new TreeSet<>();
            for (int i = 0; i < NAMES.length; i++) {
                Theme theme = new Theme(style, NAMES[i], ACCENTS[i], ACCENTS[i], icon, drawer, dark);
                // A theme whose key equals an earlier one's replaces it in the map.
                themes.put(theme.getKey(), theme);
                names.add(NAMES[i]);
            }
            themeSets.put(style, names);
        }
    }

    /**
     * The live map is returned, so a caller's changes show in every later lookup.
     */
    public HashMap<String, Theme> getThemes() {
        return themes;
    }

    public HashMap<String, TreeSet<String>> getThemeSets() {
        return themeSets;
    }
}
