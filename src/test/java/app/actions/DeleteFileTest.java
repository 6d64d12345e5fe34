package app.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.coroutine.MediaUtils;
import app.query.TrackColumn;
import app.files.FileEntry;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;

/**
 * Job 47: deleting a library track's file asks first (the main screen's dialog); once confirmed, the
 * delete work removes the file from storage and the track from the library.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteFileTest {
    static Object row(GMDatabase db, long id) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                () -> db.trackDao().findTrack(MediaUtils.equalTo(TrackColumn.ID, id))).get();
    }

    @Test
    public void confirmedDeleteRemovesFileAndTrack() throws Exception {
        prirelor.gmmp.data.database.TestLibrary.freshLibrary();
        Activity activity = Launcher.start();
        File song = TestLibrary.silentMp3(new File(Environment.getExternalStorageDirectory(), "song.mp3"), 100);
        GMDatabase db = GMDatabase.getInstance(activity);
        long id = java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                () -> TestLibrary.addTrack(db, "Song", song.getPath(), 40000).getId()).get();

        FileDeleteActions.showDeleteConfirmation(activity, Collections.singletonList(new FileEntry(song, null)));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(song.exists());
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();

        for (int i = 0; i < 100 && song.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(song.exists());
        for (int i = 0; i < 100 && row(db, id) != null; i++) {
            Thread.sleep(50);
        }
        assertNull(row(db, id));
    }
}
