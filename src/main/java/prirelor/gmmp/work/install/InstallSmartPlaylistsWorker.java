/*
 * Creates the default smart playlists as .spl files in the SMART storage directory, one file per
 * playlist. doWork builds four SmartPlaylist objects, each with a localized title and a single
 * FieldRule. It saves each one only when its file does not exist yet, so existing files are left
 * as they are. The results of the saves are combined into one flag. Only when every attempted save
 * succeeded is a preference written marking the defaults as installed, and the worker returns
 * Success or Failure from the same flag.
 */
package prirelor.gmmp.work.install;

import app.util.AppUtils;

import app.helpers.LogTagged;

import prirelor.gmmp.R;
import settings.AppPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.storage.MediaPaths;
import app.storage.StorageLocation;

import app.smartplaylist.ConfigElement;
import app.smartplaylist.FieldRule;
import app.smartplaylist.SmartPlaylist;

import java.io.File;

import app.media2.FileUtils;

import kotlin.collections.CollectionsKt;

public final class InstallSmartPlaylistsWorker extends Worker implements LogTagged {
  public InstallSmartPlaylistsWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public final ListenableWorker.Result doWork() {
    Context applicationContext = getApplicationContext();
    boolean success = true;
    try {
      Context context = MediaPaths.appContext;
      File smartDir = new File(MediaPaths.pathFor(StorageLocation.SMART));
      // The directory must exist before any of the saves below write into it.
      FileUtils.ensureDirectory(smartDir);

      // Playlist titles come from localized string resources
      File file = new File(smartDir, "Recently Played.spl");
      if (!file.exists()) {
        SmartPlaylist playlist = new SmartPlaylist(
            applicationContext.getString(R.string.recently_played),
            12, 0, 2,
            CollectionsKt.arrayListOf(new ConfigElement[]{new FieldRule(11, 2, "14", 3)}));
        success = playlist.save(file);
      }

      file = new File(smartDir, "Recently Added.spl");
      if (!file.exists()) {
        SmartPlaylist playlist = new SmartPlaylist(
            applicationContext.getString(R.string.recently_added),
            11, 0, 2,
            CollectionsKt.arrayListOf(new ConfigElement[]{new FieldRule(10, 2, "14", 3)}));
        // The save comes first in the expression so that it still runs after an earlier failure,
        // while the && keeps any earlier false.
        success = playlist.save(file) && success;
      }

      file = new File(smartDir, "Most Played.spl");
      if (!file.exists()) {
        SmartPlaylist playlist = new SmartPlaylist(
            applicationContext.getString(R.string.most_played),
            10, 50, 2,
            CollectionsKt.arrayListOf(new ConfigElement[]{new FieldRule(9, 2, "0", 0)}));
        success = playlist.save(file) && success;
      }

      file = new File(smartDir, "Recently Added Albums.spl");
      if (!file.exists()) {
        SmartPlaylist playlist = new SmartPlaylist(
            applicationContext.getString(R.string.recently_added_albums),
            11, 0, 3,
            CollectionsKt.arrayListOf(new ConfigElement[]{new FieldRule(10, 2, "14", 3)}));
        success = playlist.save(file) && success;
      }

      // Files that are skipped never change the flag, so a run where all four files already exist
      // still records the preference.
      if (success) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences().edit();
        editor.putBoolean("smartSettings_defaultsInstalled", true);
        editor.apply();

        AppUtils.logDebug(this, "Default smart playlist successfully installed");
      }
    } catch (Exception e) {
      AppUtils.logError(this, e.getMessage(), e);
      // An exception from directory creation or from any save skips the preference write and turns
      // the result into Failure.
      success = false;
    }

    return success ? new ListenableWorker.Result.Success() : new ListenableWorker.Result.Failure();
  }

  @Override
  public final String getLogTag() {
    return LogTagged.LogTagDefaults.getLogTag(this);
  }
}
