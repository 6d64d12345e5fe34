package app.playback;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import event.PlaybackCommands;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.PlayingService;

/** Job 35: "stop after current" (command 100, as the now-playing menu sends it) drops the next track; again, restores it. */
@RunWith(RobolectricTestRunner.class)
public class StopAfterCurrentTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    @Rule public PlayingService playing = new PlayingService();

    @Test
    public void stopAfterCurrentDropsTheNextTrackAndTogglesBack() throws Exception {
        MusicService service = playing.start();
        File first = PlayingService.audio(dir.getRoot(), "1.mp3");
        File second = PlayingService.audio(dir.getRoot(), "2.mp3");
        PlayingService.play(service, first, second);
        PlayingService.await(() -> second.getPath().equals(PlayingService.nextPath(service)));

        PlaybackCommands.sendCommand(100);
        PlayingService.await(() -> PlayingService.nextPath(service) == null);
        assertTrue("the current track plays on", service.getPlayer().isPlaying());

        PlaybackCommands.sendCommand(100);
        PlayingService.await(() -> second.getPath().equals(PlayingService.nextPath(service)));
    }
}
