package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted when the licence check fails; the service then locks playback.
 */
public class LicenseInvalidEvent {
    public static void post() {
        EventBus.getDefault().post(new LicenseInvalidEvent());
    }
}
