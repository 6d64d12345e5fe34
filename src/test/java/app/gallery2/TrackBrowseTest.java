package app.gallery2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.nav.screens.TrackListScreen;
import prirelor.gmmp.LibraryFixture;

/**
 * Job 9: browse all tracks. The library screen's track row opens the list of every scanned track,
 * each row showing its title and artist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackBrowseTest {
    @Test
    public void libraryRowOpensEveryScannedTrack() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        List<String> rows = LibraryFixture.openLibraryView(a, TrackListScreen.class, TrackListFragment.class);
        for (String[] t : LibraryFixture.TRACKS) assertTrue(rows.toString(), rows.contains(t[0]) && rows.contains(t[1]));
    }
}
