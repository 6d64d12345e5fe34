package app.cue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.cast2.AudioSource;
import app.core.ServiceConnections;
import app.event.CurrentTrackEvent;
import app.gallery2.TrackListFragment;
import app.nav.screens.TrackListScreen;
import app.scanner.LibraryScanTest;
import app.files.FileTrackEntry;
import app.files.LocalFile;
import app.helpers.MediaQueries;
import app.media.Playable;
import app.media.Track;
import app.tags.AudioTag;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;
import settings.AppPreferences;

/**
 * A CUE sheet lists its tracks in place of its audio file (in the folder browser and, once scanned, in the
 * library), and each plays from its own start; a sheet opened from another app plays its first track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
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
    public void theScanListsTheSheetTracksAndTheSecondPlaysFromItsIndex() throws Exception {
        File mp3 = new File(LibraryScanTest.musicFolder(), "The Band/live.mp3");
        AudioTag whole = LibraryScanTest.mp3Tag(mp3, "Whole Concert", "The Band", "Live");
        // Five minutes long, as the host's player is told below (a sheet's last track lasts until the file's end).
        TestLibrary.silentMp3(mp3, 11500);
        LibraryScanTest.save(whole);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(300000, 0));
        Files.write(new File(mp3.getParentFile(), "live.cue").toPath(), SHEET.getBytes(StandardCharsets.UTF_8));
        File quay = new File(mp3.getParentFile().getParentFile(), "Quay Tapes/quay.mp3");
        LibraryScanTest.save(LibraryScanTest.mp3Tag(quay, "Quay Tapes Full", "Quay", "Quay Tapes"));
        Activity a = LibraryScanTest.start();
        LibraryScanTest.awaitScanThread();
        // The library's tracks are the sheet's three, not its audio file.
        List<String> rows = LibraryFixture.openLibraryView(a, TrackListScreen.class, TrackListFragment.class, "One", "Two", "Three");
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("One", "Two", "Three", "Guest")));
        assertFalse(rows.toString(), rows.contains("Whole Concert"));
        // The second plays from its INDEX 01.
        LibraryFixture.tapRow(a, "Two");
        MusicService service = ServiceConnections.getConnection().service;
        ServiceTests.await(() -> ServiceTests.on(service, service::getCurrentPosition) >= 120000);
        assertTrue(ServiceTests.on(service, service::getCurrentPosition) < 205666);
        // The sheet opened from another app (its "open with", no component) resolves to the player and plays the sheet's first track.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(mp3.getParentFile(), "live.cue")));
        android.content.pm.ResolveInfo player = a.getPackageManager().resolveActivity(open, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(a.getClass().getName(), player == null ? null : player.activityInfo.name);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, open);
        ServiceTests.await(() -> "One".equals(EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class).currentTrack.name));
        assertTrue(ServiceTests.on(service, service::getCurrentPosition) < 120000);

        // Another app saves the sheet again (Two renamed and moved, a fourth track added) and puts a sheet beside
        // quay.mp3; "Scan the library now" lists the sheets' tracks as they are now, and quay.mp3's whole-file row goes.
        Files.write(new File(mp3.getParentFile(), "live.cue").toPath(), (SHEET.replace("\"Two\"\n    INDEX 00 01:58:00\n    INDEX 01 02:00:00",
                "\"Two Reprise\"\n    INDEX 01 02:20:00") + "  TRACK 04 AUDIO\n    TITLE \"Four\"\n    INDEX 01 04:00:00\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(quay.getParentFile(), "quay.cue").toPath(), ("FILE \"quay.mp3\" MP3\n  TRACK 01 AUDIO\n    TITLE \"Pier\"\n"
                + "    INDEX 01 00:00:00\n  TRACK 02 AUDIO\n    TITLE \"Tide\"\n    INDEX 01 00:02:00\n").getBytes(StandardCharsets.UTF_8));
        String sql = "SELECT track_name, track_no, track_duration, song_id FROM tracks ORDER BY track_uri, track_no";
        ((BottomNavigationView) a.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_settings);
        LibraryFixture.idle(500);
        LibraryFixture.tapRow(a, "Library scan", "Scan the library now");
        long first = AppPreferences.preferences().getLong("scanner_lastScanTime", 0L);
        LibraryFixture.tapRow(a, "Scan the library now");
        ServiceTests.await(() -> AppPreferences.preferences().getLong("scanner_lastScanTime", 0L) > first);
        String scanned = LibraryScanTest.query(a, sql);
        assertEquals("Pier|1|2\nTide|2|3\nOne|1|140\nTwo Reprise|2|65\nThree|3|34\nFour|4|60\n", scanned.replaceAll("\\|\\d+\n", "\n"));
        // A second scan with nothing changed leaves every row as it was.
        long second = AppPreferences.preferences().getLong("scanner_lastScanTime", 0L);
        LibraryFixture.tapRow(a, "Scan the library now");
        ServiceTests.await(() -> AppPreferences.preferences().getLong("scanner_lastScanTime", 0L) > second);
        assertEquals(scanned, LibraryScanTest.query(a, sql));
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
