package prirelor.gmmp.ui.controller;

import android.view.View;

/**
 * The mini player's button, bound by the view injector.
 */
public class PrevClickListener implements View.OnClickListener {
    private final DrawerUIController target;

    public PrevClickListener(DrawerUIController$$ViewInjector injector, DrawerUIController target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.onClickMiniPrevious();
    }
}
