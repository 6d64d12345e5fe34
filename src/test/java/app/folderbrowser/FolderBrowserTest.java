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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.event.CurrentTrackEvent;
import app.nav.screens.FolderScreen;
import app.scanner.LibraryScanTest;
import app.tags.AudioTag;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * Job 14: the library's "Folders" row opens the folder browser on the music folder: subfolders first, then the
 * tracks (with their tags) and playlists, other files left out; a folder opens, its sort menu orders it (by file
 * extension, both ways, by file name), back returns, a tapped file plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderBrowserTest {
    /** The folder's list (the screen's other list is the path strip above it). */
    static RecyclerView list(Activity a) {
        return ((TrackListFragment) LibraryFixture.shown(a)).getRecyclerView();
    }

    @Test
    public void theFoldersRowBrowsesTheMusicFolderAndPlaysAFile() throws Exception {
        File live = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Live");
        AudioTag encore = LibraryFixture.track("Live/encore.mp3", "Encore", "Gamma", "Live Album", "Pop");
        encore.setTrackNo(1);
        LibraryScanTest.save(encore);
        Files.write(new File(live, "cover.jpg").toPath(), new byte[8]);
        Files.write(new File(live, "mix.m3u").toPath(), "encore.mp3\n".getBytes(StandardCharsets.UTF_8));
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

        LibraryFixture.tapRow(a, list(a), "2. Second Song");
        CurrentTrackEvent playing = null;
        for (int i = 0; i < 150 && ((playing = EventBus.getDefault().getStickyEvent(CurrentTrackEvent.class)) == null
                || playing.currentTrack == null || !"Second Song".equals(playing.currentTrack.getName())); i++) LibraryFixture.idle(100);
        assertEquals("Second Song", playing == null || playing.currentTrack == null ? null : playing.currentTrack.getName());
    }
}
