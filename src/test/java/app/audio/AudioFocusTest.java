/*
 * Starts the music service through the PlayingService rule and plays a file made in a temporary
 * folder. It then takes the focus listener that playback registered with the system audio manager
 * and calls it directly, as another app's focus change would. The player must stop on a transient
 * loss and play again on the gain.
 */
package app.audio;

import static org.junit.Assert.assertNotNull;

import android.media.AudioManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioManager;

import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.PlayingService;

/** Playback holds audio focus; another app's short claim on it pauses playback, and its return resumes it. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    @Rule public PlayingService playing = new PlayingService();

    @Test
    public void aTransientLossPausesAndTheGainResumes() throws Exception {
        MusicService service = playing.start();
        PlayingService.play(service, PlayingService.audio(dir.getRoot(), "a.mp3"));
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Robolectric's shadow keeps the last focus request made, so null here means playback
        // never asked for focus.
        ShadowAudioManager.AudioFocusRequest held = Shadows.shadowOf(audio).getLastAudioFocusRequest();
        assertNotNull("playing asked for audio focus", held);

        held.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The gain only counts as a resume once this wait has seen the player paused.
        PlayingService.await(() -> !service.getPlayer().isPlaying());
        held.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        PlayingService.await(() -> service.getPlayer().isPlaying());
    }
}
