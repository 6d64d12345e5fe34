package prirelor.gmmp.playback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static prirelor.gmmp.playback.service.PlayingService.await;
import static prirelor.gmmp.playback.service.PlayingService.nextPath;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.media.MediaPlayer;
import androidx.preference.PreferenceManager;
import org.robolectric.RobolectricTestRunner;

import app.event.GenericEvent;

/**
 * The repeat and shuffle commands decide which track the player gets as the next one:
 * repeat one replays the current track, repeat all wraps from the end of the queue to its start,
 * shuffle plays the queue in another order and shuffle off restores it; the end-of-queue setting can
 * go on with the whole library.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueModesTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    @Rule public PlayingService playing = new PlayingService();

    /** The engine's deck [name] (m_Current, m_Next): a file it holds, with its platform player. */
    static Object deck(MusicService service, String name) throws Exception {
        Object engine = ((app.cast2.AudioPlayerController) service.getPlayer().currentEngine()).getAudioPlayer();
        java.lang.reflect.Field deck = engine.getClass().getDeclaredField(name);
        deck.setAccessible(true);
        return deck.get(engine);
    }

    /** The platform player of the engine's current file. */
    static Object deckPlayer(MusicService service) throws Exception {
        Object deck = deck(service, "m_Current");
        java.lang.reflect.Field player = deck.getClass().getDeclaredField("player");
        player.setAccessible(true);
        return player.get(deck);
    }

    static final int TOGGLE_SHUFFLE = 200, TOGGLE_REPEAT = 201, SHUFFLE_OFF = 202;

    @Test
    public void repeatModesChooseTheNextTrack() throws Exception {
        MusicService service = playing.start();
        File a = PlayingService.audio(dir.getRoot(), "a.mp3"), b = PlayingService.audio(dir.getRoot(), "b.mp3");
        PlayingService.play(service, a, b);
        await(() -> b.getPath().equals(nextPath(service)));
        GenericEvent.postAction(TOGGLE_REPEAT); // repeat all: the queue goes on as it is
        await(() -> service.getEndOfQueueMode() == 3);
        assertEquals(b.getPath(), nextPath(service));
        GenericEvent.postAction(TOGGLE_REPEAT); // repeat one
        await(() -> a.getPath().equals(nextPath(service)));
        GenericEvent.postAction(TOGGLE_REPEAT); // off
        await(() -> b.getPath().equals(nextPath(service)));
    }

    @Test
    public void repeatAllWrapsAtTheEndOfTheQueue() throws Exception {
        MusicService service = playing.start();
        File a = PlayingService.audio(dir.getRoot(), "a.mp3");
        PlayingService.play(service, a);
        assertNull(nextPath(service));
        GenericEvent.postAction(TOGGLE_REPEAT);
        await(() -> a.getPath().equals(nextPath(service)));
    }

    @Test
    public void theEndOfQueueSettingCanGoOnWithTheLibrary() throws Exception {
        // Without crossfade a new list starts at once (a crossfade to it is another job's case).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("crossfade_enabled", false).commit();
        // The class's earlier cases leave their database open, their sticky events and their scanner connection,
        // which holds no service (statics): this device starts with none, so its first scan fills its own library,
        // which the end of the queue goes on with.
        prirelor.gmmp.data.database.GMDatabase.instance = null;
        app.scanner.ScannerStarter.connection = null;
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        android.app.Activity activity = prirelor.gmmp.LibraryFixture.startWithLibrary();
        MusicService service = app.core.ServiceConnections.getConnection().service;
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200000, 0));
        PlayingService.play(service, new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC), "track0.mp3"));
        assertNull(nextPath(service));
        // The playback settings page's "at the end of the queue": play the whole library.
        androidx.preference.ListPreference mode = prirelor.gmmp.LibraryFixture.openSettings(activity, prirelor.gmmp.R.xml.settings_advanced_audio,
                "settings_screen_advanced_audio", "settings_screen_advanced_playback").findPreference("queueCompletion_mode");
        if (mode.callChangeListener("2")) mode.setValue("2");
        // The service sets the player's next source before it hands it to the engine: the track ends once the
        // engine holds it, as on a device, where it is set long before the end.
        await(() -> nextPath(service) != null && deck(service, "m_Next") != null);
        Shadows.shadowOf((MediaPlayer) deckPlayer(service)).invokeCompletionListener();
        await(() -> service.getQueueManager().getQueueSize() == prirelor.gmmp.LibraryFixture.TRACKS.length && service.getPlayer().isPlaying());
        // The program's service stops, as on a device, before this class's next test starts its own.
        service.onDestroy();
    }

    @Test
    public void shuffleReordersAndShuffleOffRestores() throws Exception {
        MusicService service = playing.start();
        File[] files = new File[8];
        for (int i = 0; i < files.length; i++) files[i] = PlayingService.audio(dir.getRoot(), i + ".mp3");
        PlayingService.play(service, files);
        await(() -> files[1].getPath().equals(nextPath(service)));
        GenericEvent.postAction(TOGGLE_SHUFFLE);
        // The playing track stays; the rest follow in shuffled order.
        await(() -> service.getQueueManager().isShuffle());
        assertEquals(files[0].getPath(), service.getPlayer().getCurrentSource().getPlayable().getPath());
        assertNotEquals(files[0].getPath(), nextPath(service));
        GenericEvent.postAction(SHUFFLE_OFF);
        await(() -> !service.getQueueManager().isShuffle() && files[1].getPath().equals(nextPath(service)));
    }
}
