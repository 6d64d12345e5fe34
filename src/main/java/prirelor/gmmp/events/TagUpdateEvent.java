package prirelor.gmmp.events;

import java.util.Hashtable;

import de.greenrobot.event.EventBus;

/**
 * Posted after tags were edited; the table maps field names to the new values (with the track's
 * path or id), for the service to update the playing track.
 */
public class TagUpdateEvent {
    private final Hashtable tags;

    public TagUpdateEvent(Hashtable tags) {
        this.tags = tags;
    }

    public Hashtable getTags() {
        return tags;
    }

    public static void post(Hashtable tags) {
        EventBus.getDefault().post(new TagUpdateEvent(tags));
    }
}
