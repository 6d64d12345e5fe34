/*
 * Starts the music service on a fresh library and adds a silent .m4b book and a silent .mp3 song.
 * It plays the book for 15 s of main-looper time, then pauses and switches to the song. It then
 * has the service build an audio source for each track, expecting the book to start at 15000 ms
 * and the song at 0.
 */
package app.bookmark.settings;

import static org.junit.Assert.assertEquals;
import static prirelor.gmmp.data.database.TestLibrary.onService;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.media.Playable;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.MusicService;

/**
 * When the listener leaves an audiobook (.m4b) for another track, the music service keeps the
 * place in the book and builds the book's next start there; an .mp3 keeps no place by default.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkResumeTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void audiobookResumesWhereItWasLeft() throws Exception {
        // A fresh library means no stored place from elsewhere changes the expected starting
        // positions.
        prirelor.gmmp.data.database.TestLibrary.freshLibrary();
        MusicService service = TestLibrary.startService();
        String bookPath = TestLibrary.silentMp3(dir.newFile("book.m4b"), 100).getPath();
        String songPath = TestLibrary.silentMp3(dir.newFile("song.mp3"), 100).getPath();
        // onService runs the block on the service and hands back its value, here the two added
        // tracks.
        Playable[] tracks = onService(service, () -> {
            GMDatabase db = GMDatabase.getInstance(service);
            Playable[] t = {TestLibrary.addTrack(db, "Book", bookPath, 52000), TestLibrary.addTrack(db, "Song", songPath, 40000)};
            service.playTrackNow(t[0]);
            return t;
        });
        // Advancing the main looper 15 s moves playback 15 s into the book, which is the place
        // expected later.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        onService(service, () -> { service.pausePlayback(false); service.playTrackNow(tracks[1]); return null; });
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Polls until the book's start reaches 15000, so the exact checks below don't race the
        // saving of the place.
        prirelor.gmmp.playback.service.ServiceTests.await(() -> onService(service, () -> service.createAudioSource(tracks[0]).getStartingPosition()) == 15000);
        onService(service, () -> {
            assertEquals(15000, service.createAudioSource(tracks[0]).getStartingPosition());
            assertEquals(0, service.createAudioSource(tracks[1]).getStartingPosition());
            return null;
        });
    }
}
