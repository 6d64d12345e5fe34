/*
 * Drives the service's queue through edit events posted on the default event bus, reading the
 * stored queue on the service's thread after each one. Each step waits for the expected size or
 * order before asserting, because the service handles the events on its own thread.
 */
package prirelor.gmmp.playback.service;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.playback.service.ServiceTests.await;
import static prirelor.gmmp.playback.service.ServiceTests.queue;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.event.GenericEvent;
import app.event.IntPair;
import app.event.PlayItemsEvent;
import app.event.RemoveDuplicatesEvent;
import app.event.ValueEvent;
import app.media.Track2;

/** The queue screen's edits (move, remove, remove duplicates, clear) change the service's queue. */
@RunWith(RobolectricTestRunner.class)
public class QueueEditTest {

    @Test
    public void moveRemoveDeduplicateAndClear() throws Exception {
        MusicService s = ServiceTests.start();
        List<Track2> t = ServiceTests.addTracks(4);
        long a = t.get(0).id, b = t.get(1).id, c = t.get(2).id, d = t.get(3).id;
        EventBus bus = EventBus.getDefault();
        // Code 2 appends the four tracks, giving a, b, c, d.
        bus.post(new PlayItemsEvent(2, t));
        await(() -> queue(s).size() == 4);

        // From a, b, c, d, the pair (4, 2) yields a, d, b, c: the fourth entry moves to the second
        // place, counting from 1.
        bus.post(new IntPair(4, 2));
        await(() -> queue(s).equals(Arrays.asList(a, d, b, c)));

        // Place 3 holds b here, so a, d, c remain.
        bus.post(new ValueEvent(3));
        await(() -> queue(s).size() == 3);
        assertEquals(Arrays.asList(a, d, c), queue(s));

        // Appends a and c again, giving a, d, c, a, c.
        bus.post(new PlayItemsEvent(2, Arrays.asList(t.get(0), t.get(2))));
        await(() -> queue(s).size() == 5);
        // The later copies go and the first ones keep their order, giving a, d, c.
        bus.post(new RemoveDuplicatesEvent());
        await(() -> queue(s).size() == 3);
        assertEquals(Arrays.asList(a, d, c), queue(s));

        bus.post(new GenericEvent(101));
        // Cleared while stopped; the service then starts a new queue from one random library track.
        await(() -> queue(s).size() == 1);
    }
}
