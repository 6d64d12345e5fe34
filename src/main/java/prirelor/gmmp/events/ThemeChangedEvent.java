package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted when another theme was applied.
 */
public class ThemeChangedEvent {
    public static void post() {
        EventBus.getDefault().post(new ThemeChangedEvent());
    }
}
