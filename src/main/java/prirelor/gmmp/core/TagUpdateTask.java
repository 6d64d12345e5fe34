package prirelor.gmmp.core;

import java.util.Hashtable;
import prirelor.gmmp.data.model.MediaTrack;

/**
 * Tags of a file were edited: if it is the playing track, it is published again.
 */
public class TagUpdateTask implements Runnable {
    private final MusicService service;
    private final Hashtable tags;

    public TagUpdateTask(MusicService service, Hashtable tags) {
        this.service = service;
        this.tags = tags;
    }

    @Override
    public void run() {
        MediaTrack current = service.getQueue() != null ? service.getQueue().getCurrentTrack() : null;
        Object path = tags.get("filename");
        if (current != null && (path == null || path.toString().equals(current.toString()))) {
            service.onTrackChanged();
        }
    }
}
