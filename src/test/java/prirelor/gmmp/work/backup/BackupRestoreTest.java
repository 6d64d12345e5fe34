/*
 * Drives the backup entries by their mode numbers. The EventBus subscriber keeps the last
 * confirmation request, and run() invokes its action and polls with the main looper idled until a
 * file appears or a value comes back. The first test saves settings and stats, changes a
 * preference and a track's counters, then restores both and restores once more from a
 * hand-laid-out stats file. The second test clicks the backup page's rows, checks the wording of
 * the stats prompt, and saves a UI preset and then loads it through the list dialog. Track reads
 * and writes go through off() on a separate thread.
 */
package prirelor.gmmp.work.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.coroutine.MediaUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import app.event.AlertDialogEvent;
import app.media.Playable;
import app.query.TrackColumn;
import app.storage.MediaPaths;
import app.storage.StorageLocation;
import prirelor.gmmp.Launcher;
import prirelor.gmmp.LibraryFixture;
import prirelor.gmmp.R;
import prirelor.gmmp.playback.service.PlayingService;
import prirelor.gmmp.data.database.GMDatabase;
import prirelor.gmmp.data.database.TestLibrary;
import prirelor.gmmp.ui.settings.preference.BackupPreference;
import prirelor.gmmp.ui.settings.preference.UIPresetPreference;
import settings.AppPreferences;

/**
 * The settings screen's backup entries save the settings and the play statistics to shared
 * storage and the restore entries bring them back after they changed (each asks first, in words that fit it); the backup page's UI preset rows
 * save the screens' view settings and load them back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Set by onEvent each time a confirmation is posted; run() invokes its action right after
     * onClick, so it relies on the event arriving during that call.
     */
    AlertDialogEvent asked;

    /**
     * Called only after a test has registered this instance with the default EventBus.
     */
    @Subscribe
    public void onEvent(AlertDialogEvent event) { asked = event; }

    /** Clicks the backup entry of the mode, confirms, and waits until the check holds. */
    void run(Context context, int mode, Callable<Boolean> done) throws Exception {
        // As this test uses them, mode 2 writes gmmp/settings.xml, 0 writes gmmp/stats.xml, 3
        // restores the settings and 1 restores the stats.
        BackupPreference entry = new BackupPreference(context);
        entry.mode = mode;
        entry.onClick();
        // Invoking the action stands in for the user confirming the prompt.
        asked.action.invoke(context);
        // Waits up to 300 × 50 ms, about 15 s; run returns even if the check never holds, so
        // callers assert afterwards.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Runs the block on a new single-thread executor and waits; a failure inside comes back
     * wrapped in an ExecutionException.
     */
    static <T> T off(Callable<T> block) throws Exception {
        return Executors.newSingleThreadExecutor().submit(block).get();
    }

    static int skipShare() {
        // Reads 25 when the key is unset.
        return AppPreferences.preferences().getInt("playbackSettings_skipPercentage", 25);
    }

    @Test
    public void settingsAndStatsComeBack() throws Exception {
        prirelor.gmmp.data.database.TestLibrary.freshLibrary();
        // Creates the androidx.startup provider under the app's authority, so the initializers
        // registered with it run before the backups start.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "prirelor.gmmp.androidx-startup");
        EventBus.getDefault().register(this);
        Context context = RuntimeEnvironment.getApplication();
        File storage = TestLibrary.sharedStorage();
        GMDatabase db = GMDatabase.getInstance(context);
        String path = TestLibrary.silentMp3(new File(storage, "song.mp3"), 10).getPath();
        Playable song = off(() -> TestLibrary.addTrack(db, "Song", path, 40000));
        // Looks the track up by id on every call, so each call sees the values stored at that
        // moment.
        Callable<data.model.Track2> row = () -> db.trackDao().findTrack(MediaUtils.equalTo(TrackColumn.ID, song.getId()));
        off(() -> {
            data.model.Track2 t = row.call();
            // These counts (3 plays, 1 skip, rating 6) are what the stats backup must carry and
            // the restore must bring back.
            t.playCount = 3; t.skipCount = 1; t.rating = 6;
            db.trackDao().update(new data.model.Track2[] {t});
            return null;
        });

        // 30 is saved, then 50 is set, so reading 30 after the restore shows it came from the
        // file.
        AppPreferences.preferences().edit().putInt("playbackSettings_skipPercentage", 30).commit();
        File settings = new File(storage, "gmmp/settings.xml"), stats = new File(storage, "gmmp/stats.xml");
        run(context, 2, settings::isFile);
        run(context, 0, stats::isFile);
        AppPreferences.preferences().edit().putInt("playbackSettings_skipPercentage", 50).commit();
        off(() -> {
            data.model.Track2 t = row.call();
            // Zeroing the counters means the later values of 3, 1 and 6 can only come from the
            // restore.
            t.playCount = 0; t.skipCount = 0; t.rating = 0;
            db.trackDao().update(new data.model.Track2[] {t});
            return null;
        });

        run(context, 3, () -> skipShare() == 30);
        assertEquals(30, skipShare());
        run(context, 1, () -> off(row).playCount == 3);
        data.model.Track2 back = off(row);
        assertEquals(3, back.playCount);
        assertEquals(1, back.skipCount);
        assertEquals(6, back.rating);

        // A stats file laid out with line breaks and indents, as an editor saves it, comes back too.
        java.nio.file.Files.write(stats.toPath(), ("<?xml version='1.0' encoding='UTF-8' ?>\n<Files>\n  <Version>4</Version>\n"
                + "  <File>\n    <Uri>" + back.uri + "</Uri>\n    <Playcount>5</Playcount>\n  </File>\n</Files>\n").getBytes("UTF-8"));
        // The hand-written file gives only a play count of 5 for this track's uri, so only that
        // count is checked.
        run(context, 1, () -> off(row).playCount == 5);
        assertEquals(5, off(row).playCount);
    }

    static int queueViewMode() {
        return AppPreferences.preferences().getInt("queueState_viewMode", 0);
    }

    @Test
    public void theUiPresetIsSavedAndLoadedFromTheBackupPage() throws Exception {
        TestLibrary.freshLibrary();
        Activity a = Launcher.start();
        // The view mode is 3 when the preset is saved and 5 before it is loaded, so reading 3
        // again shows the load worked.
        AppPreferences.preferences().edit().putInt("queueState_viewMode", 3).commit();
        PreferenceFragmentCompat page = LibraryFixture.settingsPage(a, R.xml.settings_advanced_backup, "settings_screen_advanced_backup");
        // The backup rows ask before they act, in words that fit what they do.
        EventBus.getDefault().register(this);
        page.findPreference("backup_stats").performClick();
        PlayingService.await(() -> asked != null);
        assertEquals("Back up play statistics", asked.title);
        // The assertion message is the prompt text, which must not mention the queue.
        assertFalse(asked.message, asked.message.contains("queue"));
        page.findPreference("ui_savePreset").performClick();
        // The preset is written as ui_preset.dat in the root storage location.
        File preset = new File(MediaPaths.pathFor(StorageLocation.ROOT), "ui_preset.dat");
        PlayingService.await(preset::isFile);

        AppPreferences.preferences().edit().putInt("queueState_viewMode", 5).commit();
        UIPresetPreference load = page.findPreference("ui_loadPreset");
        load.performClick();
        PlayingService.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog lists the saved presets; the saved one is picked.
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter((MaterialDialog) ShadowDialog.getLatestDialog())).itemClicked(load.presetNames.indexOf("ui_preset"));
        PlayingService.await(() -> queueViewMode() == 3);
    }
}
