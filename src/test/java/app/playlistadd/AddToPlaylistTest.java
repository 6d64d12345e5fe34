/*
 * One long Robolectric test hands tracks to the add-to-playlist picker three ways: a track row's
 * menu, the selection bar, and the player screen's saveTo. It checks the file paths the picker
 * holds and the lines written to Mix.m3u. The selected() helper waits for the picker page and
 * reads its view model's selected files, while paths() turns Files into the strings those lists
 * are compared with. The steps depend on their order: Mix.m3u must be written and then scanned
 * into the database before its row can be fetched, bound to a picker holder and appended to.
 */
package app.playlistadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.Menu;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;

import androidx.fragment.app.Fragment;

import app.core.ServiceConnections;
import app.files.FileEntry;
import app.gallery2.TrackListFragment;
import app.media3.MediaActions;
import app.nav.screens.TrackListScreen;
import app.player.ui.PlayerScreen;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import prirelor.gmmp.R;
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

/**
 * A track row's "add to playlist" and the track list's selection bar hand the tracks to the picker, whose
 * button (its picture says so) makes a new playlist of them; then a selection is added to an existing one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddToPlaylistTest {
    /**
     * Keeps each File's getPath() form, in argument order; the picker's selection and Mix.m3u's
     * lines must hold paths in this same form to compare equal.
     */
    static List<String> paths(File... files) {
        List<String> out = new ArrayList<>();
        for (File f : files) out.add(f.getPath());
        return out;
    }

    /**
     * Polls up to 150 times, idling 100 ms each, for the shown fragment to become the picker; if
     * it never does, the cast below fails the test.
     */
    static List<String> selected(Activity main) throws Exception {
        Fragment page = null;
        for (int i = 0; i < 150 && !((page = LibraryFixture.shown(main)) instanceof AddToPlaylistFragment); i++) LibraryFixture.idle(100);
        List<String> selected = new ArrayList<>();
        // Reads the selection from the presenter's playlist holder, so it reflects what was handed
        // to the picker, not what the page draws.
        for (FileEntry e : ((AddToPlaylistFragment) page).getPresenter().getPlaylistHolder().selectedFiles) selected.add(e.file.getPath());
        return selected;
    }

    @Test
    public void newPlaylistFromSelectionThenAppend() throws Exception {
        Activity main = LibraryFixture.startWithLibrary();
        Context c = main.getApplicationContext();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The assertions pair First, Second and Third Song with track0, track1 and track2 in that
        // order.
        File t0 = new File(music, "track0.mp3"), t1 = new File(music, "track1.mp3"), t2 = new File(music, "track2.mp3");
        File d = new File(music, "d.mp3");
        // d.mp3 is 16 zero bytes, only ever passed to the code as a FileEntry or given media info
        // for the player.
        Files.write(d.toPath(), new byte[16]);
        File mix = new File(MediaPaths.pathFor(StorageLocation.PLAYLIST), "Mix.m3u");
        mix.getParentFile().mkdirs();
        TestLibrary.writable(mix);

        // A track row's "add to playlist" opens the picker with that track.
        LibraryFixture.openLibraryView(main, TrackListScreen.class, TrackListFragment.class, "First Song", "Second Song", "Third Song");
        // The row menu hands over that one track, so the expected selection is only track2's path.
        LibraryFixture.choose(main, LibraryFixture.rowMenu(main, "Third Song"), R.id.menuContextAddToPlaylist);
        assertEquals(paths(t2), selected(main));
        main.onBackPressed();
        // A second of idling lets the track list come back before the long press that starts a
        // selection.
        LibraryFixture.idle(1000);

        // A long press starts the selection; a tap adds a row; the bar's "add to playlist" opens the picker, whose button makes a playlist.
        Menu bar = LibraryFixture.select(main, "First Song");
        LibraryFixture.row(main, "Second Song").performClick();
        LibraryFixture.choose(main, bar, R.id.menu_playlist_addtoplaylist);
        // Expected in the order the rows were picked, which here is also library order.
        assertEquals(paths(t0, t1), selected(main));
        AddToPlaylistViewModel picker = ((AddToPlaylistFragment) LibraryFixture.shown(main)).getPresenter();
        assertNotNull(((android.widget.ImageView) LibraryFixture.shown(main).requireView().findViewById(R.id.fab)).getDrawable());
        // Calls the view model directly rather than clicking the button; the name dialog appears
        // only once the main looper runs.
        picker.onFabClicked();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText("Mix");
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        // Mix.m3u is expected to hold exactly the two paths, one per line, with no header line.
        assertEquals(paths(t0, t1), Files.readAllLines(mix.toPath()));
        ShadowLooper.idleMainLooper();  // the scanner service binds
        LibraryScanTest.awaitScanThread();

        // Tapping the listed playlist in the picker appends the next selection.
        List<Playlist> rows = new ArrayList<>();
        // Up to 150 rounds, each running the looper, waiting for the scan thread and querying with
        // the picker's own query, until the scan has put Mix into the database; blockingFirst
        // takes only the first emission.
        for (int i = 0; i < 150 && rows.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            LibraryScanTest.awaitScanThread();
            rows = GMDatabase.getInstance(c).getQueueDao()
                    .observePlaylistFilesQuery(QueryBuilder.playlistFileQuery(picker.buildQuery())).blockingFirst();
            if (rows.isEmpty()) Thread.sleep(100);
        }
        // Takes the first returned row; the assertion after the append shows it was Mix by reading
        // Mix.m3u.
        Playlist row = rows.get(0);
        // A one-item adapter builds a picker holder outside any RecyclerView so the import action
        // can be run on it; the FrameLayout only serves as the parent.
        PickerViewHolder holder = new PlaylistAdapter(main, 0, Arrays.asList(new ListItem(0)))
                .createItemViewHolder(0, new ListItem(0), new FrameLayout(main));
        holder.bind(main, row);
        new PlaylistImportAction(new PlaylistAddToSelectedFiles(Arrays.asList(new FileEntry(d, null))), true)
                .onItemPrimaryAction(c, holder);
        // Waits for a third line: the two earlier paths with d appended after them.
        for (int i = 0; i < 150 && Files.readAllLines(mix.toPath()).size() < 3; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        assertEquals(paths(t0, t1, d), Files.readAllLines(mix.toPath()));

        // The queue screen's "save to": the queue's files, in play order, become the picker's selection.
        main.onBackPressed();
        LibraryFixture.idle(1000);
        // Registers 60-second media info for both paths with Robolectric's ShadowMediaPlayer
        // before they are queued.
        for (File t : new File[] {t0, d}) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Queues d before t0, the reverse of library order, so the expected selection shows play
        // order rather than file order.
        MediaActions.postQueueOrder(0, 9, Arrays.asList(new FileEntry(d, null), new FileEntry(t0, null)), false);
        // Polls the bound service until both entries are queued; saveTo runs only after that.
        for (int i = 0; i < 150 && ServiceConnections.getConnection().service.getQueueCount() < 2; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        // Builds the player screen on the activity; saveTo hands the queue to the picker, which
        // selected() then waits for.
        new PlayerScreen(main).saveTo();
        assertEquals(paths(d, t0), selected(main));
    }
}
