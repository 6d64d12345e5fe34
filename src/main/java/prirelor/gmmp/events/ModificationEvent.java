package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted when the library was modified outside the player.
 */
public class ModificationEvent {
    public static void post() {
        EventBus.getDefault().post(new ModificationEvent());
    }
}
