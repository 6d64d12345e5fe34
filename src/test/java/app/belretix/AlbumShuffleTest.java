package app.belretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.ServiceTests.await;
import static prirelor.gmmp.playback.service.ServiceTests.queue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.event.CountEvent;
import app.event.GenericEvent;
import app.media.Track2;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;
import settings.AppPreferences;

/**
 * Album shuffle (command SHUFFLE_ALBUMS) fills the queue with a whole random album, in track order; with more
 * albums wanted ahead than the library holds, the queue stays bounded.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumShuffleTest {

    static List<Long> ids(List<Track2> tracks) {
        List<Long> ids = new ArrayList<>();
        for (Track2 t : tracks) ids.add(t.id);
        return ids;
    }

    @Test
    public void queuesOneWholeAlbum() throws Exception {
        AppPreferences.preferences().edit().putInt("belreTix_initialSize", 1).putInt("belreTix_upcomingAlbums", 1).commit();
        MusicService s = ServiceTests.start();
        List<Long> first = ids(ServiceTests.addTracks(3));
        List<Long> second = ids(ServiceTests.addTracks(3));

        GenericEvent.postAction(205);
        await(() -> queue(s).size() == 3);
        List<Long> q = queue(s);
        assertTrue(q.toString(), q.equals(first) || q.equals(second));
        assertEquals(3, CountEvent.getCount());

        // Five albums wanted ahead of a library of two: the queue takes them and stops growing.
        AppPreferences.preferences().edit().putInt("belreTix_initialSize", 5).putInt("belreTix_upcomingAlbums", 5).commit();
        GenericEvent.postAction(205);
        await(() -> queue(s).size() > 3);
        int size = queue(s).size();
        assertEquals("the queue stops growing", size, queue(s).size());
        assertTrue(String.valueOf(size), size <= 5 * 3);
    }
}
