package app.playlist;

import static app.scanner.LibraryScanTest.awaitScanThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.actions.FileDeleteActions;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import app.files.FileEntry;
import app.files.SizedLocalFile;
import app.media.Playlist;
import app.playlistlist.PlaylistListViewModel;
import app.playlistlist.PresenterConsumer;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;
import query.QueryBuilder;

/** Job 18: a playlist is created, listed, shown in order, reordered and saved, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /** The playlist list's own query, as its screen runs it (off the main thread). */
    static List<String> names(Context c, PlaylistListViewModel list) {
        List<String> out = new ArrayList<>();
        for (Playlist p : GMDatabase.getInstance(c).getQueueDao()
                .observePlaylistFilesQuery(QueryBuilder.playlistFileQuery(list.buildQuery())).blockingFirst()) {
            out.add(p.name);
        }
        return out;
    }

    @Test
    public void createListReorderSaveAndDelete() throws Exception {
        Context c = Launcher.start().getApplicationContext();
        awaitScanThread();
        // Create: the playlist list's add action asks for a name and writes an empty playlist the scanner adds.
        PlaylistListViewModel list = new PlaylistListViewModel(c, null);
        File folder = new File(MediaPaths.pathFor(StorageLocation.PLAYLIST));
        folder.mkdirs();
        new PresenterConsumer(list, 8).invoke(folder);
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Road Trip");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        File file = new File(folder, "Road Trip.m3u");
        assertEquals("#EXTM3U\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The scanner service binds and scans the new file.
        for (int i = 0; i < 100 && names(c, list).isEmpty(); i++) LibraryFixture.idle(100);
        assertEquals(Arrays.asList("Road Trip"), names(c, list));

        // Details: the entries in file order; a move and a save rewrite the file in the new order.
        File music = new File(folder.getParentFile(), "Music");
        music.mkdirs();
        List<File> tracks = new ArrayList<>();
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String n : new String[] {"a.mp3", "b.mp3", "c.mp3"}) {
            File t = new File(music, n).getCanonicalFile();
            Files.write(t.toPath(), new byte[16]);
            tracks.add(t);
            m3u.append(t.getPath()).append('\n');
        }
        Files.write(file.toPath(), m3u.toString().getBytes(StandardCharsets.UTF_8));
        Bundle args = new Bundle();
        args.putLong("_id", Single.fromCallable(
                () -> GMDatabase.getInstance(c).getQueueDao().getPlaylistFileByUri(file.getPath()).rank).subscribeOn(Schedulers.io()).blockingGet());
        args.putString("playlist_file_uri", file.getPath());
        args.putString("playlist_file_display_name", "Road Trip");
        PlaylistDetailsPresenter details = new PlaylistDetailsPresenter(c, args);
        details.reloadData();
        List<File> shown = new ArrayList<>();
        details.state.getPagedFlowable().take(1).subscribe(page -> { for (Object o : page) shown.add(((SizedLocalFile) o).file); });
        for (int i = 0; i < 50 && shown.isEmpty(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        assertEquals(tracks, shown);
        TestLibrary.writable(file);
        details.onItemMoved(0, 2);
        details.onSaveSelected();
        assertEquals(Arrays.asList(tracks.get(1).getPath(), tracks.get(2).getPath(), tracks.get(0).getPath()),
                Files.readAllLines(file.toPath()));

        // Delete: the file and its library row go.
        FileDeleteActions.enqueueWork(FileDeleteActions.buildPlaylistDeleteWork(c, Arrays.asList(new FileEntry(file, null))));
        for (int i = 0; i < 100 && (file.exists() || !names(c, list).isEmpty()); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        assertFalse(file.exists());
        assertTrue(names(c, list).isEmpty());
    }
}
