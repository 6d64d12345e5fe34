package prirelor.gmmp.ui.controller;

/**
 * Run once a newly added page is ready: the drawer and title follow it.
 */
public class FragmentReadyRunnable implements Runnable {
    private final DrawerUIController controller;

    public FragmentReadyRunnable(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.activity != null) {
            controller.updateDrawerUi();
        }
        controller.fragmentReadyAction = null;
    }
}
