package prirelor.gmmp.theme;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prirelor.gmmp.R;

/**
 * The current theme of the older screens. Until a theme is set, the one stored by Theme.apply
 * (or the default) is used.
 */
public class ThemeManager {
    private static ThemeManager instance;

    private ThemeColors theme;
    private ThemeSelection themeSelection;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * The theme set last, or null when none is set.
     */
    public ThemeColors getTheme() {
        return theme;
    }

    public void setTheme(ThemeColors theme) {
        this.theme = theme;
    }

    public void setThemeSelection(ThemeSelection selection) {
        this.themeSelection = selection;
    }

    public ThemeSelection getThemeSelection() {
        return themeSelection;
    }

    /**
     * The current colours, loaded from the stored theme when none is set.
     */
    public ThemeColors getColors() {
        if (theme == null) {
            Context context = getContext();
            String key = context != null ? Theme.getStoredKey(context) : null;
            Theme stored = key != null && context != null ? new ThemeCatalog(context).getThemes().get(key) : null;
            theme = stored != null ? stored : ThemeColors.defaults();
        }
        return theme;
    }

    public ThemeColors getCurrentTheme() {
        return getColors();
    }

    public boolean isNightTheme() {
        return getColors().isDark();
    }

    public Context getContext() {
        return ActivityHooks.getInstance().getContext();
    }

    /**
     * The current screen with the light or dark app theme, as the colours ask.
     */
    public Context getThemedContext() {
        Context context = getContext();
        return new ContextThemeWrapper(context, isNightTheme() ? R.style.GMTE_Theme_Dark : R.style.GMTE_Theme_Light);
    }

    public View inflateView(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
    }
}
