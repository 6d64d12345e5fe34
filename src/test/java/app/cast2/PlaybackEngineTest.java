package app.cast2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prirelor.gmmp.playback.service.PlayingService.await;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.media.MediaPlayer;
import app.action.ForceMonoOption;
import app.event.GenericEvent;
import app.playback.PlaybackEffectsKt;
import optional.Preference2;
import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.PlayingService;

/**
 * The service plays a list through the local engine: the first file is prepared and
 * started, the next one is handed on for a gapless start and played when the first ends, and the
 * player settings (crossfade, tempo, mono, ReplayGain) reach the engine. The audio device is
 * Robolectric's media player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackEngineTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    @Rule public PlayingService playing = new PlayingService();

    /** The engine's own record of what it was handed. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static String deckPath(AudioPlayer engine, String deck) throws Exception {
        Object d = field(engine, deck);
        return d == null ? null : (String) field(d, "path");
    }

    @SuppressWarnings("unchecked")
    static <T> Preference2<T> pref(PlaybackManager player, String name) throws Exception {
        return (Preference2<T>) ((kotlin.Lazy<?>) CastPlayer2.class.getField(name).get(player.getState())).getValue();
    }

    @Test
    public void playsTheNextFileGaplesslyAndAppliesPlayerSettings() throws Exception {
        MusicService service = playing.start();
        File a = PlayingService.audio(dir.getRoot(), "a.mp3"), b = PlayingService.audio(dir.getRoot(), "b.mp3");
        PlayingService.play(service, a, b);
        PlaybackManager player = service.getPlayer();
        AudioPlayerController controller = (AudioPlayerController) player.currentEngine();
        AudioPlayer engine = controller.getAudioPlayer();
        await(() -> b.getPath().equals(deckPath(engine, "m_Next")));
        assertEquals(a.getPath(), deckPath(engine, "m_Current"));
        assertEquals(true, field(engine, "m_CrossfadeEnabled"));

        // The device finishes the first file: the engine runs on into the next, and the service moves on.
        Shadows.shadowOf((MediaPlayer) field(field(engine, "m_Current"), "player")).invokeCompletionListener();
        // The service moves on on its own thread: the queue position, then the sources.
        await(() -> service.queuePosition() == 2 && controller.getCurrentSource() != null
                && b.getPath().equals(controller.getCurrentSource().getPlayable().getPath())
                && b.getPath().equals(deckPath(engine, "m_Current")) && player.isPlaying() && controller.getNextSource() == null);
        assertEquals(b.getPath(), controller.getCurrentSource().getPlayable().getPath());
        assertEquals(b.getPath(), deckPath(engine, "m_Current"));
        assertTrue(player.isPlaying());
        assertNull(controller.getNextSource());

        pref(player, "positionState").set(false); // crossfade_enabled
        await(() -> !(Boolean) field(engine, "m_CrossfadeEnabled"));

        pref(player, "flagState").set(true); // player_tempoEnabled
        pref(player, "boolState").set(false); // player_autoPitchCorrection: the tempo applies only without it
        PlaybackEffectsKt.stepTempo(true);
        await(() -> Math.abs((Float) field(engine, "m_Tempo") - 1.1f) < 0.001f);

        new ForceMonoOption().execute();
        await(() -> (Boolean) field(engine, "m_ForceMono"));
    }

    static float volume(AudioPlayer engine) throws Exception {
        return Shadows.shadowOf((MediaPlayer) field(field(engine, "m_Current"), "player")).getLeftVolume();
    }

    /**
     * The ReplayGain page switches the gain on: a file's gain (-6 dB) halves its player's volume. The visit to the
     * settings (the first reloads the engine) leaves the next track prepared: playback runs on into it.
     */
    @Test
    public void replayGainFromItsPageAndPlayingOnAfterTheSettingsVisit() throws Exception {
        android.app.Activity a = prirelor.gmmp.LibraryFixture.startWithLibrary();
        MusicService service = app.core.ServiceConnections.getConnection().service;
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200000, 0));
        File music = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        File first = new File(music, "track0.mp3"), second = new File(music, "track1.mp3");
        org.jaudiotagger.audio.mp3.MP3File tagged = (org.jaudiotagger.audio.mp3.MP3File) org.jaudiotagger.audio.AudioFileIO.read(first);
        org.jaudiotagger.tag.id3.AbstractID3v2Frame gain = tagged.getID3v2Tag().createFrame("TXXX");
        gain.setBody(new org.jaudiotagger.tag.id3.framebody.FrameBodyTXXX((byte) 0, "REPLAYGAIN_TRACK_GAIN", "-6.02 dB"));
        tagged.getID3v2Tag().setFrame(gain);
        tagged.commit();
        PlayingService.play(service, first, second);
        AudioPlayer engine = ((AudioPlayerController) service.getPlayer().currentEngine()).getAudioPlayer();
        await(() -> second.getPath().equals(deckPath(engine, "m_Next")));
        assertEquals(1f, volume(engine), 0.01f);

        androidx.preference.PreferenceFragmentCompat page = prirelor.gmmp.LibraryFixture.openSettings(a, prirelor.gmmp.R.xml.settings_advanced_audio,
                "settings_screen_advanced_audio", "settings_screen_advanced_replaygain");
        page.findPreference("replaygain_enabled").performClick();
        await(() -> Math.abs(volume(engine) - 0.5f) < 0.01f);
        await(() -> first.getPath().equals(deckPath(engine, "m_Current")) && service.getPlayer().isPlaying()
                && second.getPath().equals(deckPath(engine, "m_Next")));
        Shadows.shadowOf((MediaPlayer) field(field(engine, "m_Current"), "player")).invokeCompletionListener();
        await(() -> second.getPath().equals(deckPath(engine, "m_Current")) && service.queuePosition() == 2);
        // The program's service stops, as on a device, before this class's next test starts its own.
        service.onDestroy();
    }

    /** A skip while playing fades into the chosen track (crossfade is on by default); the fade's end stays on it. */
    @Test
    public void skipWhilePlayingLandsOnTheChosenTrack() throws Exception {
        MusicService service = playing.start();
        File a = PlayingService.audio(dir.getRoot(), "a.mp3"), b = PlayingService.audio(dir.getRoot(), "b.mp3"),
                c = PlayingService.audio(dir.getRoot(), "c.mp3");
        PlayingService.play(service, a, b, c);
        PlaybackManager player = service.getPlayer();
        AudioPlayer engine = ((AudioPlayerController) player.currentEngine()).getAudioPlayer();
        await(() -> b.getPath().equals(PlayingService.nextPath(service)));

        GenericEvent.postAction(4); // next
        await(() -> b.getPath().equals(deckPath(engine, "m_Current")));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the fade's time (crossfade_manualTime) passes
        await(() -> !player.getState().isSeeking); // the forced fade has ended
        await(() -> service.queuePosition() == 2 && player.getCurrentSource() != null
                && b.getPath().equals(player.getCurrentSource().getPlayable().getPath()));
        assertEquals(2, service.queuePosition());
        assertEquals(b.getPath(), player.getCurrentSource().getPlayable().getPath());
        await(() -> c.getPath().equals(PlayingService.nextPath(service))); // prepared on the service's thread
    }
}
