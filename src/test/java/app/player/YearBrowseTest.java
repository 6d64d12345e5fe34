package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.Menu;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;

import app.core.ServiceConnections;
import app.nav.screens.YearListScreen;
import app.norrolix.LibraryViewRegistry;
import app.player4.PlayerFragment;
import app.playlistadd.AddToPlaylistFragment;
import app.smartplaylist.SmartPlaylistTest;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import app.tags.AudioTag;
import event.PlaybackCommands;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.MusicService;
import prirelor.gmmp.playback.service.ServiceTests;

/**
 * The library's year row lists the years of the scanned tracks; a year opens its details, whose Play (shown
 * as soon as its Grid item switches the open page to the list layout) plays it; its floating button shows its picture
 * (Shuffle) clear of the rows and, pressed while paused, queues the year's tracks in shuffle order and plays them.
 * Years selected on the list (a long press, then taps) are played, queued or added to a playlist together. A year page
 * whose views were all removed still opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YearBrowseTest {
    @Test
    public void yearListOpensAYearsTracks() throws Exception {
        // Besides the fixture's library (no years): four pieces of two years.
        String[][] pieces = {{"Old Tune", "1987"}, {"New Tune", "2005"}, {"Next Tune", "2005"}, {"Nice Tune", "2005"}};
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

        // Back on the year list, a year whose page has no views left (all removed in the view editor) still opens.
        LibraryFixture.pressBack(a);
        LibraryViewRegistry.INSTANCE.viewSelectStateFor("viewSelectState_yearNorroLix").setItems(new java.util.ArrayList<>());
        LibraryFixture.tapRow(a, "1987");
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof PlayerFragment); i++) LibraryFixture.idle(100);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof PlayerFragment);
        // Back on the year list, a long press on a year and a tap on another select both. Play queues all their
        // tracks in the order of the selection; Play next puts them after the playing track, Enqueue at the end.
        LibraryFixture.pressBack(a);
        LibraryFixture.choose(a, selectYears(a, "2005", "1987"), R.id.selection_action_0);
        awaitQueued(a, "New Tune", "Next Tune", "Nice Tune", "Old Tune");
        LibraryFixture.choose(a, selectYears(a, "1987", "2005"), R.id.selection_action_1);
        awaitQueued(a, "New Tune", "Old Tune", "New Tune", "Next Tune", "Nice Tune", "Next Tune", "Nice Tune", "Old Tune");
        LibraryFixture.choose(a, selectYears(a, "2005", "1987"), R.id.selection_action_2);
        awaitQueued(a, "New Tune", "Old Tune", "New Tune", "Next Tune", "Nice Tune", "Next Tune", "Nice Tune", "Old Tune",
                "New Tune", "Next Tune", "Nice Tune", "Old Tune");
        // Add to playlist opens the picker; its button makes a playlist of the years' tracks.
        File mix = new File(MediaPaths.pathFor(StorageLocation.PLAYLIST), "Years.m3u");
        mix.getParentFile().mkdirs();
        TestLibrary.writable(mix);
        LibraryFixture.choose(a, selectYears(a, "1987", "2005"), R.id.menu_playlist_addtoplaylist);
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof AddToPlaylistFragment); i++) LibraryFixture.idle(100);
        LibraryFixture.shown(a).requireView().findViewById(R.id.fab).performClick();
        LibraryFixture.idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Years");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        List<String> files = new java.util.ArrayList<>();
        for (String f : new String[] {"dated0", "dated1", "dated2", "dated3"}) files.add(new File(music, f + ".mp3").getPath());
        ServiceTests.await(() -> mix.exists() && Files.readAllLines(mix.toPath()).equals(files));
    }

    /** A long press on the row of year [first] and a tap on [second]'s: the selection bar's menu. */
    private static Menu selectYears(Activity a, String first, String second) throws InterruptedException {
        Menu bar = LibraryFixture.select(a, first);
        LibraryFixture.row(a, second).performClick();
        return bar;
    }

    private static void awaitQueued(Activity a, String... titles) throws Exception {
        for (int i = 0; i < 150 && !SmartPlaylistTest.queued(a).equals(java.util.Arrays.asList(titles)); i++) LibraryFixture.idle(100);
        assertEquals(java.util.Arrays.asList(titles), SmartPlaylistTest.queued(a));
    }
}
