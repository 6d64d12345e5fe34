package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.actions.FileDeleteActions;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import app.files.FileEntry;
import app.nav.screens.PlaylistListEntry;
import app.playlistlist.PlaylistListFragment;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.playback.service.ServiceTests;
import prirelor.gmmp.ui.shared.view.MetadataLinesTest;

/**
 * The library's "Playlists" row (with their count) opens the playlist list with the music folder's
 * .m3u; its row opens the playlist's tracks in file order, which the toolbar's sort orders otherwise, which a row
 * dragged by its handle and Save rewrite; a model chosen on its "Select metadata" page shows on the rows once Back
 * returns to the page, and a second choice (a metadata line with %ps%, which numbers them) replaces it; the list's add action creates a
 * playlist (and keeps one of that name); a playlist's row menu adds its tracks to another; a playlist is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlaylistsTest {
    static void await(Activity a, String... texts) throws InterruptedException {
        for (int i = 0; i < 200 && !LibraryFixture.texts(a).containsAll(Arrays.asList(texts)); i++) LibraryFixture.idle(100);
        assertTrue(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).containsAll(Arrays.asList(texts)));
    }

    static void awaitOrder(Activity a, String first, String second) throws InterruptedException {
        List<String> t = LibraryFixture.texts(a);
        for (int i = 0; i < 150 && !(t.contains(first) && t.indexOf(first) < t.indexOf(second)); i++, t = LibraryFixture.texts(a)) LibraryFixture.idle(100);
        assertTrue(t.toString(), t.contains(first) && t.indexOf(first) < t.indexOf(second));
    }

    /** The texts of the shown page's first row. */
    static List<String> firstRow(Activity a) {
        RecyclerView rows = LibraryFixture.shown(a).requireView().findViewById(R.id.recyclerView);
        return rows.getChildCount() == 0 ? List.of() : LibraryFixture.texts(rows.getChildAt(0));
    }

    @Test
    public void createListReorderSaveAndDelete() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File mix = new File(music, "Mix.m3u");
        Files.write(mix.toPath(), "track2.mp3\ntrack0.mp3\ntrack1.mp3\n".getBytes(StandardCharsets.UTF_8));
        Activity a = LibraryFixture.startWithLibrary();
        Context c = a.getApplicationContext();
        // The row counts the playlists (after the program's 10 s delay once a scan changed the library).
        await(a, "1 Playlists");
        LibraryFixture.openLibraryView(a, PlaylistListEntry.class, PlaylistListFragment.class, "Mix");

        // Details: the entries in file order; the toolbar's sort orders them by title, descending, and the file's order.
        List<String> shown = LibraryFixture.tapRow(a, "Mix", "Third Song", "First Song");
        assertTrue(shown.toString(), shown.contains("Third Song") && shown.indexOf("Third Song") < shown.indexOf("First Song"));
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.sort_mode_3));
        awaitOrder(a, "First Song", "Third Song");
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_descending));
        awaitOrder(a, "Third Song", "First Song");
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.sort_mode_9));
        awaitOrder(a, "First Song", "Third Song");
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_ascending));
        awaitOrder(a, "Third Song", "First Song");
        // In the layout with drag handles, the first row dragged below the second, and Save, rewrite the file in the new order.
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.mode_all_finglish));
        RecyclerView rows = LibraryFixture.shown(a).requireView().findViewById(R.id.recyclerView);
        for (int i = 0; i < 150 && rows.getChildAt(0).findViewById(R.id.drag_handle) == null; i++) LibraryFixture.idle(100);
        LibraryFixture.dragFirstBelowSecond(rows);
        awaitOrder(a, "First Song", "Third Song");
        TestLibrary.writable(mix);
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.menu_save));
        for (int i = 0; i < 150 && Files.readAllLines(mix.toPath()).get(0).contains("track2"); i++) LibraryFixture.idle(100);
        assertEquals(Arrays.asList(new File(music, "track0.mp3").getCanonicalPath(), new File(music, "track2.mp3").getCanonicalPath(),
                new File(music, "track1.mp3").getCanonicalPath()), Files.readAllLines(mix.toPath()));
        // The last model (title, length) chosen on the toolbar's "Select metadata" page shows on the rows once Back
        // returns to the page; a line "%ps%. %tr%" made in the page's metadata creator and picked next replaces it and
        // numbers the rows in the list's order.
        assertTrue(LibraryFixture.tapMenuItem(a, R.id.action_metadata_model));
        MetadataLinesTest.pick(a, ((RecyclerView) a.findViewById(R.id.media_entries)).getChildCount() - 1);
        ServiceTests.await(() -> LibraryFixture.shown(a) instanceof PlaylistDetailsFragment && firstRow(a).equals(Arrays.asList("First Song", "00:05")));
        MetadataLinesTest.openCreator(a);
        MetadataLinesTest.saveAndPick(a, "%ps%. %tr%");
        await(a, "1. First Song", "2. Third Song", "3. Second Song");
        LibraryFixture.pressBack(a);
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof PlaylistListFragment); i++) LibraryFixture.idle(100);
        assertTrue(String.valueOf(LibraryFixture.shown(a)), LibraryFixture.shown(a) instanceof PlaylistListFragment);

        // Create: the list's add action asks for a name and writes an empty playlist the scanner adds.
        Toolbar toolbar = LibraryFixture.shown(a).getParentFragment().getView().findViewById(R.id.toolbar);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add_playlist, 0));
        for (int i = 0; i < 150 && (ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof MaterialDialog)); i++) LibraryFixture.idle(100);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Road Trip");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        File file = new File(MediaPaths.pathFor(StorageLocation.PLAYLIST), "Road Trip.m3u");
        assertEquals("#EXTM3U\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        await(a, "Road Trip", "Mix");

        // Add to playlist: Mix's row menu hands Mix's tracks to the picker, whose Road Trip row appends them.
        LibraryFixture.choose(a, LibraryFixture.rowMenu(a, "Mix"), R.id.action_playlist_fav);
        for (int i = 0; i < 150 && !LibraryFixture.texts(a).contains("Road Trip"); i++) LibraryFixture.idle(100);
        LibraryFixture.tapRow(a, "Road Trip");
        for (int i = 0; i < 150 && Files.readAllLines(file.toPath()).size() < 3; i++) LibraryFixture.idle(100);
        assertEquals(Files.readAllLines(mix.toPath()), Files.readAllLines(file.toPath()));
        LibraryFixture.pressBack(a);

        // Create again with Road Trip's name: the playlist keeps its entries.
        for (int i = 0; i < 150 && !(LibraryFixture.shown(a) instanceof PlaylistListFragment); i++) LibraryFixture.idle(100);
        toolbar = LibraryFixture.shown(a).getParentFragment().getView().findViewById(R.id.toolbar);
        before = ShadowDialog.getLatestDialog();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add_playlist, 0));
        for (int i = 0; i < 150 && (ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof MaterialDialog)); i++) LibraryFixture.idle(100);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Road Trip");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        assertEquals(Files.readAllLines(mix.toPath()), Files.readAllLines(file.toPath()));

        // Delete: the file and its library row go.
        FileDeleteActions.enqueueWork(FileDeleteActions.buildPlaylistDeleteWork(c, Arrays.asList(new FileEntry(file, null))));
        for (int i = 0; i < 150 && (file.exists() || LibraryFixture.texts(a).contains("Road Trip")); i++) LibraryFixture.idle(100);
        assertFalse(file.exists());
        assertFalse(LibraryFixture.texts(a).toString(), LibraryFixture.texts(a).contains("Road Trip"));
    }
}
