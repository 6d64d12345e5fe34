/*
 * Runnable that republishes the playing track through onTrackChanged when a track update event
 * concerns it.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.model.MediaTrack;
import prirelor.gmmp.events.TrackUpdateEvent;

/**
 * A track's data changed: if it is the playing track, it is published again.
 */
public class TrackUpdateTask implements Runnable {
    private final MusicService service;
    private final TrackUpdateEvent event;

    public TrackUpdateTask(MusicService service, TrackUpdateEvent event) {
        this.service = service;
        this.event = event;
    }

    @Override
    public void run() {
        MediaTrack current = service.getQueue() != null ? service.getQueue().getCurrentTrack() : null;
        // An event with no path matches any current track; otherwise its path must equal the
        // current track's string form.
        if (current != null && (event.getPath() == null || event.getPath().equals(current.toString()))) {
            service.onTrackChanged();
        }
    }
}
