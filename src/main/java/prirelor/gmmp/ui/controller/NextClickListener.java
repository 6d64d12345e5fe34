package prirelor.gmmp.ui.controller;

import android.view.View;

/**
 * The mini player's button, bound by the view injector.
 */
public class NextClickListener implements View.OnClickListener {
    private final DrawerUIController target;

    public NextClickListener(DrawerUIController$$ViewInjector injector, DrawerUIController target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onClickMiniNext();
    }
}
