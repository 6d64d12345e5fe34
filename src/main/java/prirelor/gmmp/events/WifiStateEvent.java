package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted (sticky) when wifi connects or disconnects; getLast gives the last one posted, or null.
 */
public class WifiStateEvent {
    private final boolean connected;

    public WifiStateEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public static WifiStateEvent getLast() {
        return EventBus.getDefault().getStickyEvent(WifiStateEvent.class);
    }

    public static void post(boolean connected) {
        EventBus.getDefault().postSticky(new WifiStateEvent(connected));
    }
}
