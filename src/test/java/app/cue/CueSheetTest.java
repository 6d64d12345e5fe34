package app.cue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.cast2.AudioSource;
import app.files.FileTrackEntry;
import app.files.LocalFile;
import app.helpers.MediaQueries;
import app.media.Playable;
import app.media.Track;
import prirelor.gmmp.playback.service.MusicService;

/** Job 52: a CUE sheet lists its tracks in place of its audio file, and each plays from its own start. */
@RunWith(RobolectricTestRunner.class)
public class CueSheetTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    static final String SHEET = "PERFORMER \"The Band\"\nTITLE \"Live\"\nREM DATE 2003-05-12\n"
            + "FILE \"live.mp3\" MP3\n"
            + "  TRACK 01 AUDIO\n    TITLE \"One\"\n    INDEX 01 00:00:00\n"
            + "  TRACK 02 AUDIO\n    TITLE \"Two\"\n    INDEX 00 01:58:00\n    INDEX 01 02:00:00\n"
            + "  TRACK 03 AUDIO\n    TITLE \"Three\"\n    PERFORMER \"Guest\"\n    INDEX 01 03:25:50\n";

    File album() throws IOException {
        try (FileOutputStream o = new FileOutputStream(dir.newFile("live.mp3"))) {
            o.write(new byte[4096]);
        }
        File cue = dir.newFile("live.cue");
        Files.write(cue.toPath(), SHEET.getBytes(StandardCharsets.UTF_8));
        return cue;
    }

    @Test
    public void sheetTracksAreListedAndPlayFromTheirIndex() throws Exception {
        File cue = album();
        // The folder browser lists the sheet's tracks; the audio file it names is not listed again.
        List<?> entries = MediaQueries.listTracks(new LocalFile(dir.getRoot(), null));
        assertEquals(3, entries.size());
        FileTrackEntry third = (FileTrackEntry) entries.get(2);
        assertEquals("Three", third.source.title);
        assertEquals("Guest", third.source.performer);
        assertEquals(205666, third.source.index);

        // A queued track of the sheet is resolved to its part of the audio file.
        Track queued = new Track(7);
        queued.path = cue.getPath();
        queued.trackNo = 1;
        Playable one = queued.loadCues(null);
        assertEquals(new File(dir.getRoot(), "live.mp3").getCanonicalPath(), one.getPath());
        org.robolectric.android.controller.ServiceController<MusicService> started = Robolectric.buildService(MusicService.class).create();
        MusicService service = started.get();
        // The service builds sources on its worker thread (the database is not read on the main thread).
        AudioSource source = Executors.newSingleThreadExecutor().submit(() -> service.createAudioSource(one)).get();
        assertEquals(0, source.getStartingPosition());
        // The player ends the track where the next one of the sheet starts.
        assertEquals(120000, source.nextChapterPosition());
        started.destroy();
    }

    @Test
    public void albumFieldsComeFromTheSheetHeader() throws Exception {
        CueAlbum album = new CueSheet(new app.files.FileEntry(album(), null)).parse();
        assertEquals("The Band", album.getArtist());
        assertEquals("Live", album.getTitle());
        assertEquals(2003, album.getYear());
        assertEquals(1, album.getCueSegments().size());
        assertTrue(album.getAllTracks().get(1).index == 120000);
    }
}
