package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.data.database.TestLibrary.onService;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.coroutine.MediaUtils;
import app.media.Playable;
import app.query.TrackColumn;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.MusicService;

/**
 * When the listener moves on, the music service scores the track it leaves: heard past the
 * play share (75%) it counts a play and records when; left before the skip share (25%) it counts a skip.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayStatsTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    static data.model.Track2 row(MusicService service, Playable track) throws Exception {
        return onService(service, () -> GMDatabase.getInstance(service).trackDao()
                .findTrack(MediaUtils.equalTo(TrackColumn.ID, track.getId())));
    }

    /** Plays the track for the time, then the listener picks the next one. */
    static void play(MusicService service, Playable track, int seconds, Playable next) throws Exception {
        onService(service, () -> { service.pausePlayback(false); service.playTrackNow(track); return null; });
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        onService(service, () -> { service.pausePlayback(false); service.playTrackNow(next); return null; });
        Thread.sleep(200);
    }

    @Test
    public void playsAndSkipsAreCounted() throws Exception {
        prirelor.gmmp.data.database.TestLibrary.freshLibrary();
        MusicService service = TestLibrary.startService();
        Playable[] t = new Playable[3];
        for (int i = 0; i < 3; i++) {
            String path = TestLibrary.silentMp3(dir.newFile("t" + i + ".mp3"), 100).getPath();
            int n = i;
            t[i] = onService(service, () -> TestLibrary.addTrack(GMDatabase.getInstance(service), "T" + n, path, 40000));
        }
        long before = System.currentTimeMillis();
        play(service, t[0], 32, t[2]);
        play(service, t[1], 5, t[2]);
        // The scores are written on the service's thread.
        prirelor.gmmp.playback.service.ServiceTests.await(() -> row(service, t[0]).playCount == 1 && row(service, t[1]).skipCount == 1);
        data.model.Track2 heard = row(service, t[0]), skipped = row(service, t[1]);
        assertEquals(1, heard.playCount);
        assertEquals(0, heard.skipCount);
        assertTrue(heard.lastPlayed.getTime() >= before);
        assertEquals(0, skipped.playCount);
        assertEquals(1, skipped.skipCount);
        assertEquals(0, skipped.lastPlayed.getTime());
    }
}
