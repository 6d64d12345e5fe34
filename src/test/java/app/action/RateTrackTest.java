/*
 * Plays one added track on the service, then steps its rating with rate-up and rate-down commands
 * and sets it with an outside RATE broadcast, reading the stored rating back after each step. Each
 * step polls the library until the rating leaves its previous value, so the steps must run in
 * order, each starting from the value the one before left.
 */
package app.action;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.data.database.TestLibrary.onService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media.Playable;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.MusicService;

/**
 * The rate-up and rate-down commands step the playing track's rating (0..10, half stars)
 * through the rating worker into the library; the RATE command sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class RateTrackTest {
    /**
     * Reads the track's stored rating by its id, with the lookup run through onService.
     */
    static int rating(MusicService service, long id) throws Exception {
        return onService(service, () -> GMDatabase.getInstance(service).trackDao()
                .findTrack(app.coroutine.MediaUtils.equalTo(app.query.TrackColumn.ID, id)).rating);
    }

    /**
     * Polls every 50 ms, up to 300 times, until the rating differs from from. If it never changes,
     * from comes back and the caller's assertion fails. from must be the current rating, or the
     * loop may return before the command lands.
     */
    static int rate(MusicService service, long id, boolean up, int from) throws Exception {
        new TrackActionItem(service, up).execute();
        int r = from;
        for (int i = 0; i < 300 && r == from; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            r = rating(service, id);
        }
        return r;
    }

    @Test
    public void ratingStepsUpAndDown() throws Exception {
        prirelor.gmmp.data.database.TestLibrary.freshLibrary();
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "prirelor.gmmp.androidx-startup");
        MusicService service = TestLibrary.startService();
        String path = TestLibrary.silentMp3(new java.io.File(TestLibrary.sharedStorage(), "song.mp3"), 100).getPath();
        Playable song = onService(service, () -> {
            Playable t = TestLibrary.addTrack(GMDatabase.getInstance(service), "Song", path, 40000);
            service.playTrackNow(t);
            return t;
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The commands rate the track the program announces as playing.
        prirelor.gmmp.playback.service.ServiceTests.await(() -> {
            app.event.CurrentTrackEvent current = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(app.event.CurrentTrackEvent.class);
            return current != null && current.currentTrack != null && current.currentTrack.id == song.getId();
        });
        // Worked steps: 0 up to 1, 1 up to 2, then 2 down to 1, one unit each.
        assertEquals(1, rate(service, song.getId(), true, 0));
        assertEquals(2, rate(service, song.getId(), true, 1));
        assertEquals(1, rate(service, song.getId(), false, 2));

        // Another app rates it with the RATE command: 4.5 of 5 stars.
        service.sendBroadcast(new android.content.Intent("prirelor.gmmp.command.RATE").putExtra("rating", 4.5f));
        // The extra is in stars and the library keeps half stars, so 4.5 × 2 = 9.
        prirelor.gmmp.playback.service.ServiceTests.await(() -> rating(service, song.getId()) == 9);
    }
}
