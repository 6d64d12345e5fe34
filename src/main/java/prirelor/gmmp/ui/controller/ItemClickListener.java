package prirelor.gmmp.ui.controller;

import android.view.View;

/**
 * A drawer entry was chosen: its page is shown (its position is the view's tag).
 */
public class ItemClickListener implements View.OnClickListener {
    private final DrawerUIController controller;

    public ItemClickListener(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            int id = (Integer) tag;
            if (id >= 0 && id <= 6 && id != controller.activeFragmentId) {
                controller.lastFragmentId = controller.activeFragmentId;
            }
            controller.showFragment(id);
        }
    }
}
