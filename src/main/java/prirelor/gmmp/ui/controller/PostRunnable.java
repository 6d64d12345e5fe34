package prirelor.gmmp.ui.controller;

/**
 * Run once the search page is shown: it is told it is visible again.
 */
public class PostRunnable implements Runnable {
    private final DrawerUIController controller;

    public PostRunnable(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.activity != null) {
            controller.notifySearchFragment();
        }
    }
}
