package app.playlistadd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;

import androidx.fragment.app.Fragment;

import app.core.ServiceConnections;
import app.files.FileEntry;
import app.media3.MediaActions;
import app.player.ui.PlayerScreen;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import app.scanner.LibraryScanTest;
import prirelor.gmmp.data.database.TestLibrary;
import app.media.Playlist;
import app.playlistlist.PickerViewHolder;
import app.playlistlist.PlaylistAdapter;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import app.ui.menu2.PlaylistImportAction;
import app.widgets.ListItem;
import prirelor.gmmp.data.database.GMDatabase;
import query.QueryBuilder;

/** Job 19: selected tracks go into a new playlist from the picker's button, then are added to an existing one. */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistTest {
    static List<String> paths(File... files) {
        List<String> out = new ArrayList<>();
        for (File f : files) out.add(f.getPath());
        return out;
    }

    @Test
    public void newPlaylistFromSelectionThenAppend() throws Exception {
        Activity main = Launcher.start();
        Context c = main.getApplicationContext();
        LibraryScanTest.awaitScanThread();
        File music = new File(MediaPaths.pathFor(StorageLocation.PLAYLIST), "../Music").getCanonicalFile();
        music.mkdirs();
        File a = new File(music, "a.mp3"), b = new File(music, "b.mp3"), d = new File(music, "d.mp3");
        for (File t : new File[] {a, b, d}) Files.write(t.toPath(), new byte[16]);
        File mix = new File(MediaPaths.pathFor(StorageLocation.PLAYLIST), "Mix.m3u");
        mix.getParentFile().mkdirs();
        TestLibrary.writable(mix);

        // A track menu's "add to playlist" hands the selection on as a sticky event; the picker's button makes a playlist.
        EventBus.getDefault().postSticky(new PlaylistAddToSelectedFiles(Arrays.asList(new FileEntry(a, null), new FileEntry(b, null))));
        AddToPlaylistViewModel picker = new AddToPlaylistViewModel(c, null);
        picker.onFabClicked();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Mix");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        assertEquals(paths(a, b), Files.readAllLines(mix.toPath()));
        ShadowLooper.idleMainLooper();  // the scanner service binds
        LibraryScanTest.awaitScanThread();

        // Tapping the listed playlist in the picker appends the next selection.
        List<Playlist> rows = new ArrayList<>();
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            LibraryScanTest.awaitScanThread();
            rows = GMDatabase.getInstance(c).getQueueDao()
                    .observePlaylistFilesQuery(QueryBuilder.playlistFileQuery(picker.buildQuery())).blockingFirst();
            if (rows.isEmpty()) Thread.sleep(100);
        }
        Playlist row = rows.get(0);
        PickerViewHolder holder = new PlaylistAdapter(main, 0, Arrays.asList(new ListItem(0)))
                .createItemViewHolder(0, new ListItem(0), new FrameLayout(main));
        holder.bind(main, row);
        new PlaylistImportAction(new PlaylistAddToSelectedFiles(Arrays.asList(new FileEntry(d, null))), true)
                .onItemPrimaryAction(c, holder);
        for (int i = 0; i < 50 && Files.readAllLines(mix.toPath()).size() < 3; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        assertEquals(paths(a, b, d), Files.readAllLines(mix.toPath()));

        // The queue screen's "save to": the queue's files, in play order, become the picker's selection.
        for (File t : new File[] {a, b, d}) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaActions.postQueueOrder(0, 9, Arrays.asList(new FileEntry(d, null), new FileEntry(a, null)), false);
        for (int i = 0; i < 50 && ServiceConnections.getConnection().service.getQueueCount() < 2; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        new PlayerScreen(main).saveTo();
        Fragment page = null;
        for (int i = 0; i < 50 && !((page = LibraryFixture.shown(main)) instanceof AddToPlaylistFragment); i++) LibraryFixture.idle(100);
        List<String> selected = new ArrayList<>();
        for (FileEntry e : ((AddToPlaylistFragment) page).getPresenter().getPlaylistHolder().selectedFiles) selected.add(e.file.getPath());
        assertEquals(paths(d, a), selected);
    }
}
