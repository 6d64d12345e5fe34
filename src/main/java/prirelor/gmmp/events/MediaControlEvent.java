package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Asks the main screen to show a view: the action picks the drawer page (0 hides the player
 * panel, 5..9 open a page), the type the library tab (1 artists, 2 albums, 3 genres).
 * Posted sticky, so a screen that starts later still sees it; the receiver removes it.
 */
public class MediaControlEvent {
    private final int action;
    private final int type;

    public MediaControlEvent(int action, int type) {
        this.action = action;
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    public static void post(int action, int type) {
        EventBus.getDefault().postSticky(new MediaControlEvent(action, type));
    }
}
