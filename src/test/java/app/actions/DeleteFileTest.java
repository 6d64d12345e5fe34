/*
 * Starts with a scanned library, selects Second Song in the track list, chooses delete and
 * confirms the dialog. It then polls until both the music file and the database row are gone.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.gallery2.TrackListFragment;
import app.nav.screens.TrackListScreen;
import app.scanner.LibraryScanTest;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;

/**
 * Deleting a library track's file (the track list's selection bar) asks first (the main screen's dialog);
 * once confirmed, the delete work removes the file from storage and the track from the library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeleteFileTest {
    /**
     * The query result lists each matching name followed by a newline, so one match reads as
     * Second Song with a newline and no match as an empty string.
     */
    static final String SECOND = "SELECT track_name FROM tracks WHERE track_name = 'Second Song'";

    @Test
    public void confirmedDeleteRemovesFileAndTrack() throws Exception {
        Activity activity = LibraryFixture.startWithLibrary();
        // This is the file Second Song is scanned from; the test checks that it vanishes with the
        // track.
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "track1.mp3");
        assertEquals("Second Song\n", LibraryScanTest.query(activity, SECOND));

        LibraryFixture.openLibraryView(activity, TrackListScreen.class, TrackListFragment.class, "Second Song");
        LibraryFixture.choose(activity, LibraryFixture.select(activity, "Second Song"), R.id.menu_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is removed while the dialog waits for confirmation.
        assertTrue(song.exists());
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();

        // Deletion runs after the click, so this polls up to 150 times at 100 ms each, 15 s in
        // all, until the file is gone and the query comes back empty.
        for (int i = 0; i < 150 && (song.exists() || !LibraryScanTest.query(activity, SECOND).isEmpty()); i++) LibraryFixture.idle(100);
        assertFalse(song.exists());
        assertEquals("", LibraryScanTest.query(activity, SECOND));
    }
}
