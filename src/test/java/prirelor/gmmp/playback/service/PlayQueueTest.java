package prirelor.gmmp.playback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;
import static prirelor.gmmp.playback.service.ServiceTests.queue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.album.details.AlbumDetailsStateExtKt;
import app.event.CountEvent;
import app.event.CurrentTrackEvent;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.media.Playable;
import app.media.Track2;
import app.media3.MediaActions;
import data.model.QueueItem;

/**
 * Library tracks are enqueued, played next, played now and shuffled through the music service's queue; with shuffle on,
 * "Shuffle and enqueue" puts each track at a random place after the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {

    @Test
    public void enqueuePlayNextPlayNowAndShuffle() throws Exception {
        MusicService s = ServiceTests.start();
        List<Track2> t = ServiceTests.addTracks(4);
        long a = t.get(0).id, b = t.get(1).id, c = t.get(2).id, d = t.get(3).id;
        EventBus bus = EventBus.getDefault();

        bus.post(new PlayItemsEvent(0, t.subList(0, 1)));
        await(() -> s.getPlayer().isPlaying());
        bus.post(new PlayItemsEvent(2, t.subList(1, 3)));
        await(() -> queue(s).size() == 3);
        bus.post(new PlayItemsEvent(1, Arrays.asList(t.get(3))));
        await(() -> queue(s).size() == 4);
        assertEquals("play next goes right after the current track", Arrays.asList(a, d, b, c), queue(s));

        bus.post(new PlayItemsEvent(0, t.subList(1, 3)));
        await(() -> bus.getStickyEvent(CurrentTrackEvent.class).currentTrack.id == b && SeekPosition.getPosition() == 2);
        assertEquals("play while playing replaces the queue", Arrays.asList(b, c), queue(s));
        assertEquals(b, bus.getStickyEvent(CurrentTrackEvent.class).currentTrack.id);
        assertTrue(s.getPlayer().isPlaying());
        // Chosen while playing, the new list's first track is faded into, and the fade ends on it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        await(() -> !s.getPlayer().getState().isSeeking && s.getPlayer().getCurrentSource() != null && t.get(1).filePath.equals(s.getPlayer().getCurrentSource().getPlayable().getPath()));
        assertEquals(t.get(1).filePath, s.getPlayer().getCurrentSource().getPlayable().getPath());
        await(() -> t.get(2).filePath.equals(PlayingService.nextPath(s)));

        bus.post(new PlayItemsEvent(5, t));
        await(() -> CountEvent.getCount() == 1 && queue(s).size() == 4);
        assertTrue("shuffle queues every track in shuffle order", s.getQueueManager().isShuffle());
        assertEquals(new HashSet<>(Arrays.asList(a, b, c, d)), new HashSet<>(queue(s)));

        // Then an album page's "Shuffle and enqueue" (shown while shuffle is on) puts each track at a random place after
        // the playing one; with seven tracks, every place drawn is the end (where nothing moves) once in 604800 runs.
        List<Long> before = shuffled(s);
        AlbumDetailsStateExtKt.perform(MediaActions.Companion, 6, null, new ArrayList<Playable>(ServiceTests.addTracks(7)));
        await(() -> queue(s).size() == 11);
        List<Long> after = shuffled(s);
        assertEquals("every track once", 11, new HashSet<>(after).size());
        assertEquals("the playing track stays first", before.get(0), after.get(0));
        after.retainAll(before);
        assertEquals("the others keep their order", before, after);
    }

    /** The queue's track ids in shuffled order, each at its own place (1, 2, ...). */
    static List<Long> shuffled(MusicService s) throws Exception {
        List<QueueItem> items = ServiceTests.on(s, () -> s.getQueueManager().getQueueDao().loadQueue());
        items.sort(Comparator.comparingInt(q -> q.shufflePosition));
        List<Long> ids = new ArrayList<>();
        for (QueueItem q : items) {
            ids.add(q.trackId);
            assertEquals("shuffle places " + items, ids.size(), q.shufflePosition);
        }
        return ids;
    }
}
