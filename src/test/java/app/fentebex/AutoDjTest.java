package app.fentebex;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.playback.service.ServiceTests.await;
import static prirelor.gmmp.playback.service.ServiceTests.queue;

import java.io.File;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ServiceConnections;
import app.event.GenericEvent;
import app.event.CountEvent;
import app.scanner.LibraryScanTest;
import prirelor.gmmp.playback.service.MusicService;

/** Auto DJ fills the queue with random library tracks and keeps tracks queued ahead as playback moves on. */
@RunWith(RobolectricTestRunner.class)
public class AutoDjTest {
    @Test
    public void autoDjQueuesRandomTracksAndTopsUp() throws Exception {
        LibraryScanTest.startWithMusic(music -> {
            for (int n = 1; n <= 20; n++) {
                File f = new File(music, "track" + n + ".mp3");
                LibraryScanTest.save(LibraryScanTest.mp3Tag(f, "Track " + n, "Artist", "Album", "Genre"));
                LibraryScanTest.playable(f);
            }
        });
        MusicService service = ServiceConnections.getConnection().service;

        // The Auto DJ command: 10 distinct library tracks are queued (the default start size) and play.
        GenericEvent.postAction(204);
        await(() -> queue(service).size() == 10 && service.getPlayer().isPlaying() && CountEvent.getCount() == 2);
        assertEquals("shuffle mode Auto DJ", 2, CountEvent.getCount());
        assertEquals(10, new HashSet<>(queue(service)).size());

        // Moving on to the 8th track keeps 5 tracks queued ahead of it (the default): 3 more are drawn.
        for (int skip = 0; skip < 7; skip++) GenericEvent.postAction(4);
        await(() -> queue(service).size() == 13 && service.getQueueManager().getPosition() == 8);
        assertEquals(8, service.getQueueManager().getPosition());
    }
}
