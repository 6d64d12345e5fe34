package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posted when media on disk (an album art file, a tag) was changed, so the player refreshes what
 * it shows.
 */
public class MediaStoreUpdater {
    private final String path;

    public MediaStoreUpdater(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static void update(String path) {
        EventBus.getDefault().post(new MediaStoreUpdater(path));
    }
}
