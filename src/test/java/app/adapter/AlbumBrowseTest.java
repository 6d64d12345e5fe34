package app.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.nav.screens.AlbumListScreen;
import prirelor.gmmp.LibraryFixture;

/** Job 7: the library's album row lists the scanned albums, and an album opens its tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumBrowseTest {
    @Test
    public void albumListOpensAnAlbumsTracks() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        List<String> albums = LibraryFixture.openLibraryView(a, AlbumListScreen.class, AlbumListFragment.class, "Alpha Album", "Beta Album");
        assertTrue(albums.toString(), albums.contains("Alpha Album") && albums.contains("Beta Album"));

        List<String> details = LibraryFixture.tapRow(a, "Alpha Album", "1. First Song", "3. Third Song");
        // Rows are numbered: "1. First Song".
        assertTrue(details.toString(), details.contains("1. First Song") && details.contains("3. Third Song")
                && !details.toString().contains("Second Song"));
    }
}
