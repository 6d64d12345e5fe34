package app.podcast;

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

import albumartist.AlbumArtistsTest;
import app.scanner.LibraryScanTest;
import app.smartplaylist.SmartPlaylistTest;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.data.database.GMDatabase;

/** The library's "Podcasts" entry lists each podcast (its episodes' folder) by name and author, newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp-xhdpi")
public class PodcastsTest {

    @Test
    public void thePodcastsEntryListsThePodcastsNewestFirstAndPlaysTheNewestEpisode() throws Exception {
        Activity a = LibraryScanTest.startWithSongs("News 1|Anchor|Daily News|Podcast", "Episode 1|Host|Weekly Talk|Podcast",
                "Episode 2|Host|Weekly Talk|Podcast", "Blue Moon|Singer|Songs|Pop");
        // The episodes came out on different days (the scan reads them all at once).
        String[] days = {"Episode 1", "1", "News 1", "2", "Episode 2", "3"};
        for (int i = 0; i < days.length; i += 2) {
            String name = days[i];
            long day = Long.parseLong(days[i + 1]);
            GMDatabase.getInstance(a).getOpenHelper().getWritableDatabase().execSQL(
                    "UPDATE tracks SET track_date_updated = ? WHERE track_name = ?", new Object[] {day * 86400000L, name});
        }
        List<String> shown = AlbumArtistsTest.openLibraryRow(a, "Podcasts", "Daily News");
        // Each podcast with its author, the one with the newest episode first.
        int weekly = shown.indexOf("Weekly Talk");
        assertTrue(shown.toString(), weekly >= 0 && shown.indexOf("Daily News") > weekly);
        assertEquals("Host · 2 episodes", shown.get(weekly + 1));
        assertFalse(shown.toString(), shown.contains("Songs"));
        // A tap plays the podcast from its newest episode.
        LibraryFixture.tapRow(a, "Weekly Talk");
        assertEquals(Arrays.asList("Episode 2", "Episode 1"), SmartPlaylistTest.queued(a));
    }
}
