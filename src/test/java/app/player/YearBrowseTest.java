package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.ServiceConnections;
import app.nav.screens.YearListScreen;
import app.smartplaylist.SmartPlaylistTest;
import app.tags.AudioTag;
import event.PlaybackCommands;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * Job 11: the library's year row lists the years of the scanned tracks; a year opens its details, whose Play (shown
 * as soon as its Grid item switches the open page to the list layout) plays it; its floating button shows its picture
 * (Shuffle) clear of the rows and, pressed while paused, queues the year's tracks in shuffle order and plays them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YearBrowseTest {
    @Test
    public void yearListOpensAYearsTracks() throws Exception {
        // Besides the fixture's library (no years): two pieces of different years.
        String[][] pieces = {{"Old Tune", "1987"}, {"New Tune", "2005"}};
        for (int i = 0; i < pieces.length; i++) {
            AudioTag tag = LibraryFixture.track("dated" + i + ".mp3", pieces[i][0], "Dated Band", "Dated Album", "Pop");
            tag.setYear(Integer.parseInt(pieces[i][1]));
            assertTrue(tag.save());
        }
        // The host's media player is told that each file lasts 60 s (a device decodes it).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity a = LibraryFixture.startWithLibrary();
        LibraryFixture.idle(1000);
        List<String> years = LibraryFixture.openLibraryView(a, YearListScreen.class, YearListFragment.class, "1987", "2005");
        assertTrue(years.toString(), years.contains("1987") && years.contains("2005"));

        List<String> details = LibraryFixture.tapRow(a, "1987", "Old Tune");
        assertTrue(details.toString(), details.contains("Old Tune") && !details.contains("New Tune"));
        // The toolbar offers the Grid item, which switches the open page out of the grid layout: Play shows.
        assertFalse(LibraryFixture.toolbarItemShown(a, R.id.action_play));
        LibraryFixture.toolbarItem(a, R.id.menu_layout_grid);
        for (int i = 0; i < 150 && !LibraryFixture.toolbarItemShown(a, R.id.action_play); i++) LibraryFixture.idle(100);
        assertTrue(LibraryFixture.toolbarItemShown(a, R.id.action_play));
        LibraryFixture.toolbarItem(a, R.id.action_play);
        assertEquals(java.util.Arrays.asList("Old Tune"), SmartPlaylistTest.queued(a));
        // The floating button (Shuffle) shows its picture clear of the rows; pressed while paused, it shuffles the
        // year's tracks into the queue and plays them.
        View fab = a.findViewById(R.id.floatingActionButton);
        assertTrue(fab != null && fab.isShown() && LibraryFixture.clearOfRows(a, fab));
        MusicService s = ServiceConnections.getConnection().service;
        ServiceTests.await(() -> s.getPlayer().isPlaying());
        PlaybackCommands.sendCommand(2);
        ServiceTests.await(() -> !s.getPlayer().isPlaying());
        fab.performClick();
        ServiceTests.await(() -> s.getQueueManager().isShuffle() && s.getPlayer().isPlaying());
        assertEquals(java.util.Arrays.asList("Old Tune"), SmartPlaylistTest.queued(a));
    }
}
