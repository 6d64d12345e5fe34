package app.artistlist;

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
 * Job 5: browse artists. The library screen's artist row opens the list of the scanned artists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArtistBrowseTest {
    @Test
    public void libraryRowOpensTheScannedArtists() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        LibraryFixture.openLibraryView(a, ArtistListScreen.class);
        assertTrue(LibraryFixture.shown(a) instanceof ArtistListFragment);
        List<String> artists = LibraryFixture.texts(a);
        assertTrue(artists.toString(), artists.contains("Alpha Band") && artists.contains("Beta Band"));
    }
}
