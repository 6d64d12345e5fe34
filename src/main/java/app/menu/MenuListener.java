package app.menu;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rebuilds a screen's toolbar menu when a MenuActionEvent names that screen (the screen's items
 * changed).
 */
public final class MenuListener {
    public final ScrollableView screen;

    public MenuListener(ScrollableView screen) {
        this.screen = screen;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MenuActionEvent event) {
        if (event.value == screen && screen.getToolbar() != null) {
            screen.getToolbar().invalidateMenu();
        }
    }
}
