package prirelor.gmmp.playback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;
import static prirelor.gmmp.playback.service.ServiceTests.queue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.event.CountEvent;
import app.event.CurrentTrackEvent;
import app.event.PlayItemsEvent;
import app.event.SeekPosition;
import app.media.Track2;

/** Library tracks are enqueued, played next, played now and shuffled through the music service's queue. */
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
    }
}
