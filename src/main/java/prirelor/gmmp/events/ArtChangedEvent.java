package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted when album art was found or changed.
 */
public class ArtChangedEvent {
    public static void post() {
        EventBus.getDefault().post(new ArtChangedEvent());
    }
}
