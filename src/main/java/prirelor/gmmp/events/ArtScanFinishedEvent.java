package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted when an album art scan has finished.
 */
public class ArtScanFinishedEvent {
    public static void post() {
        EventBus.getDefault().post(new ArtScanFinishedEvent());
    }
}
