package app.folderbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.event.CurrentTrackEvent;
import app.nav.screens.FolderScreen;
import app.scanner.LibraryScanTest;
import app.tags.AudioTag;
import app.tags.AudioTagCache;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.TestLibrary;

/**
 * The library's "Folders" row opens the folder browser on the music folder: subfolders first, then the
 * tracks (with their tags) and playlists, other files left out; a folder opens, its sort menu orders it (by file
 * extension, both ways, by file name; each of its orders both ways by what it names), back returns (to the row where the
 * folder was left), a tapped file plays; a file added to the shown folder shows, also after the screen paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderBrowserTest {
    /** The folder's list (the screen's other list is the path strip above it). */
    static RecyclerView list(Activity a) {
        return ((TrackListFragment) LibraryFixture.shown(a)).getRecyclerView();
    }

    /** The folder list's first row on screen, and the row at [position]. */
    static int firstRow(Activity a) {
        return ((androidx.recyclerview.widget.LinearLayoutManager) list(a).getLayoutManager()).findFirstVisibleItemPosition();
    }

    static android.view.View row(Activity a, int position) {
        return list(a).getLayoutManager().findViewByPosition(position);
    }

    static List<String> rowTexts(Activity a, int position) {
        android.view.View row = row(a, position);
        return row == null ? java.util.Collections.emptyList() : LibraryFixture.texts(row);
    }

    /** The order in which the [rows] show on screen: the letters a, b, c, d of their places in [rows]. */
    static String order(Activity a, String... rows) {
        List<String> shown = LibraryFixture.texts(a);
        return Arrays.stream("abcd".split("")).sorted(Comparator.comparingInt(c -> shown.indexOf(rows[c.charAt(0) - 'a']))).collect(Collectors.joining());
    }

    @Test
    public void theFoldersRowBrowsesTheMusicFolderAndPlaysAFile() throws Exception {
        File live = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Live");
        AudioTag encore = LibraryFixture.track("Live/encore.mp3", "Encore", "Gamma", "Live Album", "Pop");
        encore.setTrackNo(1);
        LibraryScanTest.save(encore);
        Files.write(new File(live, "cover.jpg").toPath(), new byte[8]);
        Files.write(new File(live, "mix.m3u").toPath(), "encore.mp3\n".getBytes(StandardCharsets.UTF_8));
        // A folder of four files a.mp3 to d.mp3 whose title, artist, album, track number, rating, size and date each order them otherwise.
        File sorts = new File(live.getParentFile(), "Sorts");
        String[][] tags = {{"Bravo", "Cat", "Bb"}, {"Delta", "Ann", "Aa"}, {"Alpha", "Dan", "Dd"}, {"Charlie", "Bob", "Cc"}};
        int[] trackNos = {3, 4, 1, 2}, ratings = {2, 6, 4, 8}, frames = {300, 200, 400, 100}, ages = {3, 1, 2, 4};
        for (int i = 0; i < 4; i++) {
            File f = new File(sorts, (char) ('a' + i) + ".mp3");
            sorts.mkdirs();
            AudioTag tag = AudioTagCache.factory.createTag(TestLibrary.silentMp3(f, frames[i]).getPath());
            tag.setTrackName(tags[i][0]);
            tag.setArtist(tags[i][1]);
            tag.setAlbum(tags[i][2]);
            tag.setTrackNo(trackNos[i]);
            tag.setRating(ratings[i]);
            LibraryScanTest.save(tag);
            assertTrue(f.setLastModified(System.currentTimeMillis() - ages[i] * 1000_000L));
        }
        // And a folder of thirty folders, more than the screen shows.
        for (int i = 10; i < 40; i++) {
            File f = new File(live.getParentFile(), "Shelves/Shelf " + i + "/song.mp3");
            f.getParentFile().mkdirs();
            TestLibrary.silentMp3(f, 100);
        }
        Activity a = LibraryFixture.startWithLibrary();

        List<String> music = LibraryFixture.openLibraryView(a, FolderScreen.class, TrackListFragment.class, "Live", "1. First Song");
        assertTrue(music.toString(), music.contains("Live") && music.indexOf("Live") < music.indexOf("1. First Song"));
        List<String> folder = LibraryFixture.tapRow(a, list(a), "Live", "1. Encore", "mix.m3u");
        assertTrue(folder.toString(), folder.contains("1. Encore") && folder.indexOf("1. Encore") < folder.indexOf("mix.m3u"));
        assertFalse(folder.toString(), folder.contains("cover.jpg") || folder.contains("1. First Song"));
        // The sort menu orders the folder by file extension (.m3u before .mp3, descending .mp3 first), then by file name again.
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.sort_mode_15));
        for (int i = 0; i < 150 && (folder = LibraryFixture.texts(a)).indexOf("mix.m3u") > folder.indexOf("1. Encore"); i++) LibraryFixture.idle(100);
        assertTrue(folder.toString(), folder.indexOf("mix.m3u") < folder.indexOf("1. Encore"));
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_descending));
        for (int i = 0; i < 150 && (folder = LibraryFixture.texts(a)).indexOf("mix.m3u") < folder.indexOf("1. Encore"); i++) LibraryFixture.idle(100);
        assertTrue(folder.toString(), folder.indexOf("1. Encore") < folder.indexOf("mix.m3u"));
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_ascending));
        for (int i = 0; i < 150 && (folder = LibraryFixture.texts(a)).indexOf("mix.m3u") > folder.indexOf("1. Encore"); i++) LibraryFixture.idle(100);
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.sort_mode_5));
        for (int i = 0; i < 150 && (folder = LibraryFixture.texts(a)).indexOf("mix.m3u") < folder.indexOf("1. Encore"); i++) LibraryFixture.idle(100);
        assertTrue(folder.toString(), folder.indexOf("1. Encore") < folder.indexOf("mix.m3u"));

        LibraryFixture.pressBack(a);
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("1. First Song"); i++) LibraryFixture.idle(100);
        assertTrue(LibraryFixture.shown(a) instanceof TrackListFragment);
        assertFalse(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).contains("1. Encore"));

        // Each order sorts by what it names, ascending and descending (file name, title, artist, album, track number, rating, size, date).
        String[] rows = {"3. Bravo", "4. Delta", "1. Alpha", "2. Charlie"};
        LibraryFixture.tapRow(a, list(a), "Sorts", rows);
        int[] modes = {R.id.sort_mode_5, R.id.sort_mode_3, R.id.sort_mode_1, R.id.sort_mode_0, R.id.sort_mode_4, R.id.sort_mode_22, R.id.sort_mode_14, R.id.sort_mode_12};
        String[] orders = {"abcd", "cadb", "bdac", "badc", "cdab", "acbd", "dbac", "dacb"};
        for (int m = 0; m < modes.length; m++) {
            for (int desc = 0; desc < 2; desc++) {
                assertTrue(LibraryFixture.tapMenuItem(a, desc == 0 ? modes[m] : R.id.menu_descending));
                String want = desc == 0 ? orders[m] : new StringBuilder(orders[m]).reverse().toString(), got = null;
                for (int i = 0; i < 150 && !want.equals(got = order(a, rows)); i++) LibraryFixture.idle(100);
                assertEquals(orders[m] + (desc == 0 ? "" : " descending"), want, got);
            }
            assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_ascending));
        }
        LibraryFixture.pressBack(a);
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("2. Second Song"); i++) LibraryFixture.idle(100);

        LibraryFixture.tapRow(a, list(a), "2. Second Song");
        CurrentTrackEvent playing = null;
        for (int i = 0; i < 150 && ((playing = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class)) == null
                || playing.currentTrack == null || !"Second Song".equals(playing.currentTrack.getName())); i++) LibraryFixture.idle(100);
        assertEquals("Second Song", playing == null || playing.currentTrack == null ? null : playing.currentTrack.getName());

        // Scrolled five and a half rows down the thirty folders, a folder opens; back returns to the row where it was left.
        LibraryFixture.tapRow(a, list(a), "Shelves", "Shelf 10");
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.sort_mode_5));
        for (int i = 0; i < 150 && !rowTexts(a, 0).equals(Arrays.asList("Shelf 10")); i++) LibraryFixture.idle(100);
        RecyclerView list = list(a);
        list.scrollBy(0, list.getChildAt(0).getHeight() * 11 / 2);
        LibraryFixture.idle(300);
        int first = firstRow(a), top = row(a, first).getTop();
        List<String> shown = rowTexts(a, first);
        LibraryFixture.tapRow(a, list, rowTexts(a, first + 2).get(0), "song.mp3");
        LibraryFixture.pressBack(a);
        for (int i = 0; i < 150 && !(firstRow(a) == first && shown.equals(rowTexts(a, first))); i++) LibraryFixture.idle(100);
        assertEquals(shown, rowTexts(a, first));
        assertEquals(top, row(a, first).getTop());

        // Paused and resumed (something shown over it), the screen still follows its folder: a file added to it shows.
        LibraryFixture.pressBack(a);
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("1. First Song"); i++) LibraryFixture.idle(100);
        prirelor.gmmp.Launcher.screen.pause().resume();
        Files.write(new File(live.getParentFile(), "added.m3u").toPath(), "Live/encore.mp3\n".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("added.m3u"); i++) LibraryFixture.idle(100);
        assertTrue(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).contains("added.m3u"));
    }
}
