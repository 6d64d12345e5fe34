package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted when a track's data changed (its tags or library entry), with the file's path.
 */
public class TrackUpdateEvent {
    private final String path;

    public TrackUpdateEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static void post(String path) {
        EventBus.getDefault().post(new TrackUpdateEvent(path));
    }
}
