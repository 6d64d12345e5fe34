package prirelor.gmmp.events;

import prirelor.gmmp.data.model.MediaTrack;

import de.greenrobot.event.EventBus;

/**
 * Posted (sticky) when another track becomes the current one; the track may be null when the
 * queue is empty.
 */
public class SongChangeEvent {
    private final MediaTrack track;

    public SongChangeEvent(MediaTrack track) {
        this.track = track;
    }

    public MediaTrack getTrack() {
        return track;
    }

    public static void post(MediaTrack track) {
        EventBus.getDefault().postSticky(new SongChangeEvent(track));
    }
}
