/*
 * Starts the app on a fresh library and polls, with the main looper idled, until the
 * defaults-installed flag is set. It then checks the four .spl files and what Most Played holds,
 * deletes that file, starts the app again and checks the file stays gone.
 */
package prirelor.gmmp.work.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.smartplaylist.SmartPlaylist;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import prirelor.gmmp.Launcher;
import settings.AppPreferences;

/**
 * The first start installs the four default smart playlists through WorkManager and records
 * it; a later start leaves the user's smart playlist folder alone (a deleted default stays deleted).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallSmartPlaylistsTest {
    static boolean installed() {
        // The flag defaults to false, so a fresh library reads as not installed.
        return AppPreferences.getSharedPreferences().getBoolean("smartSettings_defaultsInstalled", false);
    }

    @Test
    public void firstStartInstallsTheDefaultsOnce() throws Exception {
        prirelor.gmmp.data.database.TestLibrary.freshLibrary();
        Launcher.start();
        // Up to 300 polls 50 ms apart, about 15 s, for the background install to record itself.
        for (int i = 0; i < 300 && !installed(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(installed());
        File dir = new File(MediaPaths.pathFor(StorageLocation.SMART));
        String[] names = {"Recently Played", "Recently Added", "Most Played", "Recently Added Albums"};
        for (String name : names) {
            assertTrue(name, new File(dir, name + ".spl").isFile());
        }
        SmartPlaylist mostPlayed = new SmartPlaylist();
        mostPlayed.load(new File(dir, "Most Played.spl"));
        // Most Played is expected to hold 50 tracks at most and to have exactly one rule.
        assertEquals(50, mostPlayed.getLimit());
        assertEquals(1, mostPlayed.getRules().size());

        assertTrue(new File(dir, "Most Played.spl").delete());
        Launcher.start();
        // Nothing signals that a second start did nothing, so a fixed 500 ms wait and one looper
        // idle give a reinstall the chance to show before the file's absence is checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(new File(dir, "Most Played.spl").exists());
    }
}
