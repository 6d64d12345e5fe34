package app.genres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.smartplaylist.SmartPlaylistTest;
import app.nav.screens.GenreListScreen;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * Browse genres. The library screen's genre row opens the list of the scanned genres, each
 * row showing the genre's name; a row menu's play queues the genre's tracks; tapping one opens its details,
 * whose pages hold only its music and whose Play plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GenreBrowseTest {
    @Test
    public void libraryRowOpensTheScannedGenres() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        List<String> genres = LibraryFixture.openLibraryView(a, GenreListScreen.class, GenreListFragment.class, "Rock", "Jazz");
        assertTrue(genres.toString(), genres.contains("Rock") && genres.contains("Jazz"));
        assertFalse(genres.toString(), genres.contains("Alpha Band"));
        assertEquals(1, LibraryFixture.columns(a)); // the list layout: one column

        LibraryFixture.choose(a, LibraryFixture.rowMenu(a, "Rock"), R.id.selection_action_0);
        assertEquals(Arrays.asList("First Song", "Third Song"), SmartPlaylistTest.queued(a));

        List<String> details = LibraryFixture.tapRow(a, "Rock", "Alpha Album", "First Song", "Third Song");
        assertTrue(details.toString(), details.contains("Alpha Album") && details.contains("First Song") && details.contains("Third Song"));
        assertFalse(details.toString(), details.contains("Second Song") || details.contains("Beta Album"));
        LibraryFixture.toolbarItem(a, R.id.play);
        assertEquals(Arrays.asList("First Song", "Third Song"), SmartPlaylistTest.queued(a));
    }
}
