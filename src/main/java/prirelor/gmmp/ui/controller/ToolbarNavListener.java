package prirelor.gmmp.ui.controller;

import android.view.View;

import prirelor.gmmp.util.PanelAnimator;

/**
 * The toolbar's back arrow (while now playing is open): back to the page shown before.
 */
public class ToolbarNavListener implements View.OnClickListener {
    private final DrawerUIController controller;

    public ToolbarNavListener(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        PanelAnimator.animateIcon(controller.navIconDrawable, false, 500);
        controller.showFragment(controller.lastFragmentId);
    }
}
