package app.smartplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.galnetix.GridFragment;
import app.media3.MediaActions;
import app.nav.screens.SmartListContainerScreen;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import app.scanner.LibraryScanTest;
import app.tags.AudioTag;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;

/**
 * Job 21: a smart playlist's rules are saved to its file, read back, and playing it (its row menu in the smart
 * playlist list) queues the matching tracks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmartPlaylistTest {
    /** A short silent MP3 with the given tags, playable. */
    static void taggedMp3(File f, String title, String artist, int year) throws IOException {
        AudioTag tag = LibraryScanTest.mp3Tag(f, title, artist, title + " Album");
        tag.setYear(year);
        LibraryScanTest.save(tag);
        LibraryScanTest.playable(f);
    }

    /** The titles of the queued tracks in queue order, once the queue has any. */
    public static List<String> queued(Context c) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            names.clear();
            try (Cursor q = GMDatabase.getInstance(c).getOpenHelper().getReadableDatabase().query("SELECT track_name FROM queue_table JOIN tracks"
                    + " ON song_id = queue_track_id ORDER BY queue_position")) {
                while (q.moveToNext()) names.add(q.getString(0));
            }
            if (!names.isEmpty()) break;
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return names;
    }

    @Test
    public void savedRulesReadBackAndPlayTheMatchingTracks() throws Exception {
        Activity c = LibraryScanTest.startWithMusic(music -> {
            taggedMp3(new File(music, "1.mp3"), "Alpha", "Ann", 1999);
            taggedMp3(new File(music, "2.mp3"), "Beta", "Bob", 2005);
            taggedMp3(new File(music, "3.mp3"), "Gamma", "Ann", 2010);
        });

        // Artist contains "Ann" and year after 2000, in title order.
        SmartPlaylist smart = new SmartPlaylist("Recent Ann", 3, 0, 2, new ArrayList<>(Arrays.asList(
                new FieldRule(0, 2, "Ann", 0), new FieldRule(6, 2, "2000", 0))));
        smart.setAscending(true);
        File file = new File(MediaPaths.pathFor(StorageLocation.SMART), "Recent Ann.spl");
        assertTrue(smart.save(file));
        SmartPlaylist read = new SmartPlaylist();
        read.load(file);
        assertEquals("Recent Ann", read.name);
        assertEquals(smart.getRules(), read.getRules());
        // The smart playlist list's row menu plays it.
        LibraryFixture.openLibraryView(c, SmartListContainerScreen.class, GridFragment.class, "Recent Ann");
        LibraryFixture.choose(c, LibraryFixture.rowMenu(c, "Recent Ann"), R.id.selection_action_0);
        assertEquals(Arrays.asList("Gamma"), queued(c));

        // Any rule matching, in random order (order 0): every track matches one of them.
        read.setMatchAll(false);
        read.setOrder(0);
        read.save(file);
        SmartPlaylist any = new SmartPlaylist();
        any.load(file);
        MediaActions.dispatchArtworkAction(c, any, 0);
        for (int i = 0; i < 100 && queued(c).size() < 3; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Gamma")), new HashSet<>(queued(c)));
    }
}
