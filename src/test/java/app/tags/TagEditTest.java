package app.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.actions.PlaylistActions;
import app.albumart2.AlbumArtSelectTest;
import app.media.Playable;
import app.scanner.LibraryScanTest;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.playback.service.PlayingService;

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
 * The tag editor opens on the chosen tracks (the track list's selection bar, the album page's button) and
 * shows a track's tags; an edited title and an embedded picture (picked through the editor's art button) are written
 * to the file, and the library's next read of that file sees them; from the album page it edits all of an album's
 * tracks at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TagEditTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    static void type(Activity a, int field, String text) {
        ((EditText) LibraryFixture.shown(a).requireView().findViewById(field)).setText(text);
    }

    @Test
    public void theEditorSavesAlbumAndTrackEditsIntoTheFilesAndTheLibrary() throws Exception {
        // The album page with large artwork offers the tag editor in its menu.
        settings.AppPreferences.preferences().edit().putInt("albumDetailsState_layoutStyle", 1).commit();
        Activity a = LibraryFixture.startWithLibrary();
        LibraryFixture.openLibraryView(a, AlbumListScreen.class, AlbumListFragment.class, "Alpha Album");
        LibraryFixture.tapRow(a, "Alpha Album", "1. First Song");
        LibraryFixture.toolbarItem(a, R.id.action_tag_editor);
        PlayingService.await(() -> {
            LibraryFixture.idle(100);
            return LibraryFixture.texts(a).contains("Alpha Album");
        });
        type(a, R.id.tag_album, "Renamed Album");
        LibraryFixture.toolbarItem(a, R.id.menu_save_tag);

        PlayingService.await(() -> LibraryScanTest.query(a, "SELECT track_name, album FROM tracks JOIN albums USING (album_id)"
                + " WHERE track_name IN ('First Song', 'Third Song') ORDER BY track_name").equals("First Song|Renamed Album\nThird Song|Renamed Album\n"));
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        assertEquals("Renamed Album", AudioTagCache.factory.createTag(new File(music, "track0.mp3").getPath()).getAlbum());
        assertEquals("Renamed Album", AudioTagCache.factory.createTag(new File(music, "track2.mp3").getPath()).getAlbum());

        // One track: its title and a picture for its tags.
        a.onBackPressed();
        LibraryFixture.idle(500);
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "track1.mp3").getPath();
        Playable track = Single.fromCallable(() -> {
            for (Object row : GMDatabase.getInstance(a).trackDao().getAllTracks()) {
                if (((data.model.Track2) row).uri.equals(path)) return ((data.model.Track2) row).getPayload();
            }
            return null;
        }).subscribeOn(Schedulers.io()).blockingGet();
        // A track's "Tag editor" menu item opens the editor on it.
        PlaylistActions.startTrackMetadataEditor(track);
        LibraryFixture.idle(1500);
        assertTrue(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).containsAll(Arrays.asList("Second Song", "Beta Album", "Beta Band", "Jazz")));

        type(a, R.id.tag_track_name, "Edited Song");
        // The art button opens the art selector; an image picked from the gallery goes back to the editor.
        LibraryFixture.shown(a).requireView().findViewById(R.id.tag_album_art_button).performClick();
        LibraryFixture.idle(1000);
        File picked = dir.newFile("picked.jpg");
        Files.write(picked.toPath(), AlbumArtSelectTest.jpeg(0xff00ff));
        LibraryFixture.toolbarItem(a, R.id.open_gallery);
        Intent request = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        LibraryFixture.idle(1000);
        a.onBackPressed();
        LibraryFixture.idle(1000);
        LibraryFixture.toolbarItem(a, R.id.menu_save_tag);

        PlayingService.await(() -> LibraryScanTest.query(a, "SELECT track_name FROM tracks WHERE track_uri = '" + path + "'").trim().equals("Edited Song"));
        AudioTag saved = AudioTagCache.factory.createTag(path);
        assertEquals("Edited Song", saved.getTrackName());
        assertTrue(saved.hasAlbumArt());
    }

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
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof TagEditorFragment); i++) LibraryFixture.idle(100);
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

    /**
     * The class's next test starts the program as on a fresh device: the screen closes (left open, it would still
     * take the navigation and the editor's selection off the event bus), the library (a static) is dropped and this
     * test's music is gone (statics still lead the next program's scan to this test's folder).
     */
    @org.junit.After
    public void closeTheProgram() {
        if (prirelor.gmmp.Launcher.screen == null) return;
        prirelor.gmmp.Launcher.screen.pause().stop().destroy();
        prirelor.gmmp.Launcher.screen = null;
        TestLibrary.freshLibrary();
        for (File f : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles()) f.delete();
    }
}
