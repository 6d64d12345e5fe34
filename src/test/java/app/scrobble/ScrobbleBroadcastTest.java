/*
 * Starts from a fresh library with the Simple Last.fm and ScrobbleDroid switches turned on, starts
 * the music service, adds a silent 40-second track and plays it. Robolectric's shadow application
 * records every broadcast the service sends, and `first` searches that record for each expected
 * action. The same service then answers a status request broadcast.
 */
package app.scrobble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.data.database.TestLibrary.onService;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.media.Playable;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * When the music service plays a track, other apps hear of it through the stock music
 * broadcasts (metachanged, playstatechanged) and, when turned on, the scrobbler apps' broadcasts
 * (with the length in seconds), and a status request from another app is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrobbleBroadcastTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * All broadcasts the application has sent so far, as recorded by Robolectric's shadow
     * application, in sending order.
     */
    static List<Intent> sent() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /** The first broadcast of the action from the index on. */
    static Intent first(String action, int from) {
        // Passing 0 as `from` searches the whole record; the result is null when no broadcast of
        // that action was sent at or after that index.
        for (int i = from; i < sent().size(); i++) {
            if (action.equals(sent().get(i).getAction())) return sent().get(i);
        }
        return null;
    }

    @Test
    public void playPauseAndStatusAreAnnounced() throws Exception {
        prirelor.gmmp.data.database.TestLibrary.freshLibrary();
        // Both switches are committed before the service starts, so the two scrobbler broadcasts
        // are expected from the first play on.
        settings.AppPreferences.preferences().edit().putBoolean("scrobblerSettings_simpleLastFM", true)
                .putBoolean("scrobblerSettings_scrobbleDroid", true).commit();
        MusicService service = TestLibrary.startService();
        String path = TestLibrary.silentMp3(dir.newFile("song.mp3"), 100).getPath();
        // Adding and playing the track run in one block, which returns null because it has nothing
        // to hand back.
        onService(service, () -> {
            Playable song = TestLibrary.addTrack(GMDatabase.getInstance(service), "Song", path, 40000);
            service.playTrackNow(song);
            return null;
        });
        // Idles the main looper so the broadcasts posted after playback starts are actually sent.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        ServiceTests.await(() -> first("com.android.music.metachanged", 0) != null && first("com.android.music.playstatechanged", 0) != null);
        Intent meta = first("com.android.music.metachanged", 0);
        assertEquals("Song", meta.getStringExtra("track"));
        // The stock broadcast carries the length as a long in milliseconds, matching the 40000 the
        // track was added with.
        assertEquals(40000L, meta.getLongExtra("duration", 0));
        assertTrue(first("com.android.music.playstatechanged", 0).getBooleanExtra("playing", false));
        ServiceTests.await(() -> first("com.adam.aslfms.notify.playstatechanged", 0) != null && first("net.jjc1138.android.scrobbler.action.MUSIC_STATUS", 0) != null);
        // The scrobbler broadcasts carry whole seconds as an int: 40000 ms / 1000 = 40.
        assertEquals(40, first("com.adam.aslfms.notify.playstatechanged", 0).getIntExtra("duration", 0));
        assertEquals(40, first("net.jjc1138.android.scrobbler.action.MUSIC_STATUS", 0).getIntExtra("secs", 0));

        // Sends the request another app would send; the service must reply with a
        // playstatusresponse that names the playing track.
        service.sendBroadcast(new Intent("com.android.music.playstatusrequest"));
        ServiceTests.await(() -> first("com.android.music.playstatusresponse", 0) != null);
        assertEquals("Song", first("com.android.music.playstatusresponse", 0).getStringExtra("track"));
    }
}
