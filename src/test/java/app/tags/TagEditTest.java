package app.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.adapter.AlbumListFragment;
import app.files.FileEntry;
import app.gallery2.TrackListFragment;
import app.nav.screens.AlbumListScreen;
import app.nav.screens.TrackListScreen;
import app.tageditor.TagEditorFragment;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.TestLibrary;

/**
 * Job 45: the tag editor opens on the chosen tracks (the track list's selection bar, the album page's button); a tag
 * edit is written to the file, and the library's next read of that file sees it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TagEditTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void editedTagsAreReadBackAndTheCachedTagIsDropped() throws Exception {
        String path = TestLibrary.silentMp3(dir.newFile("song.mp3"), 200).getPath();
        // GMMPApplication hands the audio engine's tag reader to the cache.
        AudioTag before = AudioTagCache.getTag(path);
        assertTrue(before.isValid());
        assertSame(before, AudioTagCache.getTag(path));

        AudioTag edit = AudioTagCache.factory.createTag(path);
        edit.setTrackName("Song Title");
        edit.setArtist("The Artist");
        edit.setAlbum("The Album");
        edit.setTrackNo(3);
        edit.setYear(1999);
        assertTrue(edit.save());
        new File(path).setLastModified(System.currentTimeMillis() + 5000);

        AudioTag after = AudioTagCache.getTag(path);
        assertNotSame(before, after);
        assertEquals("Song Title", after.getTrackName());
        assertEquals("The Artist", after.getArtist());
        assertEquals("The Album", after.getAlbum());
        assertEquals(3, after.getTrackNo());
        assertEquals(1999, after.getYear());
        assertTrue(after.getLength() > 0);
    }

    /** The names of the files the shown tag editor edits. */
    static List<String> edited(Activity a) throws InterruptedException {
        for (int i = 0; i < 50 && !(LibraryFixture.shown(a) instanceof TagEditorFragment); i++) LibraryFixture.idle(100);
        List<String> names = new ArrayList<>();
        for (FileEntry f : ((TagEditorFragment) LibraryFixture.shown(a)).getPresenter().state.tracks) names.add(f.file.getName());
        return names;
    }

    @Test
    public void theEditorOpensOnTheChosenTracks() throws Exception {
        Activity a = LibraryFixture.startWithLibrary();
        LibraryFixture.openLibraryView(a, TrackListScreen.class, TrackListFragment.class, "Second Song");
        LibraryFixture.choose(a, LibraryFixture.select(a, "Second Song"), R.id.menu_trk_tageditor);
        assertEquals(Arrays.asList("track1.mp3"), edited(a));

        a.onBackPressed();
        a.onBackPressed();
        LibraryFixture.idle(1000);
        LibraryFixture.openLibraryView(a, AlbumListScreen.class, AlbumListFragment.class, "Alpha Album");
        LibraryFixture.tapRow(a, "Alpha Album", "1. First Song");
        a.findViewById(R.id.mediaButton3).performClick();
        assertEquals(Arrays.asList("track0.mp3", "track2.mp3"), edited(a));
    }
}
