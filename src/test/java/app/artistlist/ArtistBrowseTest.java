package app.artistlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.nav.screens.ArtistListScreen;
import prirelor.gmmp.LibraryFixture;

/**
 * Job 5: browse artists. The library screen's artist row opens the list of the scanned artists;
 * tapping one opens its details, whose pages show only that artist's albums and tracks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArtistBrowseTest {
    @Test
    public void artistListOpensTheArtistsOwnAlbumsAndTracks() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        List<String> artists = LibraryFixture.openLibraryView(a, ArtistListScreen.class, ArtistListFragment.class, "Alpha Band", "Beta Band");
        assertTrue(artists.toString(), artists.contains("Alpha Band") && artists.contains("Beta Band"));

        List<String> details = LibraryFixture.tapRow(a, "Alpha Band", "Alpha Album");
        assertTrue(details.toString(), details.contains("Alpha Album"));
        assertFalse(details.toString(), details.contains("Beta Album"));
        assertFalse(details.toString(), details.contains("Second Song"));
    }
}
