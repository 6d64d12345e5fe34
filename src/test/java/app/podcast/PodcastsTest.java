package app.podcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import albumartist.AlbumArtistsTest;
import app.scanner.LibraryScanTest;

/** Job 17: the library's "Podcasts" entry lists each podcast (its episodes' folder) by name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class PodcastsTest {

    @Test
    public void thePodcastsEntryListsThePodcasts() throws Exception {
        Activity a = LibraryScanTest.startWithSongs("Episode 1|Host|Weekly Talk|Podcast",
                "Episode 2|Host|Weekly Talk|Podcast", "Blue Moon|Singer|Songs|Pop");
        List<String> shown = AlbumArtistsTest.openLibraryRow(a, "Podcasts", "Weekly Talk");
        assertTrue(shown.toString(), shown.contains("Weekly Talk"));
        assertFalse(shown.toString(), shown.contains("Songs"));
    }
}
