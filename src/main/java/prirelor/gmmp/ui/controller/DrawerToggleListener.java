/*
 * Extends the toolbar drawer toggle so that opening or closing the drawer makes the activity
 * rebuild its options menu. The menu can then reflect the drawer's state.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import prirelor.gmmp.activities.MainActivity;

/**
 * The drawer's toggle on the toolbar: the options menu is rebuilt as the drawer opens and closes.
 */
public class DrawerToggleListener extends ActionBarDrawerToggle {
    private final DrawerUIController controller;

    public DrawerToggleListener(DrawerUIController controller, MainActivity activity, DrawerLayout drawerLayout,
                                Toolbar toolbar, int openDescription, int closeDescription) {
        // The two ints are string resource ids, used as the toggle's accessibility descriptions.
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
        this.controller = controller;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Calling super first keeps the toggle's own icon and state handling.
        super.onDrawerOpened(drawerView);
        if (controller.activity != null) {
            // The activity prepares its menu again on the next redraw, so items that depend on the
            // drawer can change.
            controller.activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (controller.activity != null) {
            controller.activity.invalidateOptionsMenu();
        }
    }
}
