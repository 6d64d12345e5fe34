/*
 * Applies the theme chosen for preview and rebuilds the main screen so it shows it.
 */
package prirelor.gmmp.ui.controller;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.theme.ThemeColors;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemeSelection;

import de.greenrobot.event.EventBus;

/**
 * Redraws the main screen of a theme preview with the theme chosen for preview.
 */
public class ThemePreviewController {
    private final MainActivity activity;

    public ThemePreviewController(MainActivity activity) {
        this.activity = activity;
    }

    public void refresh() {
        // A sticky event stays available after posting, so a selection posted before this screen
        // existed is still found.
        ThemeSelection selection = EventBus.getDefault().getStickyEvent(ThemeSelection.class);
        if (selection != null) {
            ThemeManager.getInstance().setTheme((ThemeColors) selection);
        }
        // Recreating rebuilds the views, which then read their colours from ThemeManager.
        activity.recreate();
    }
}
