/*
 * Shows the scanner options screen, loading six checkbox states from default shared preferences
 * when it is created and writing them back when it is destroyed. Click listener objects are built
 * with a reference to this activity. startScan is package-visible, so those listeners can reach
 * it. It reads the folder lists from preferences and the live checkbox states, then sends
 * FileScanService an optional delete-all intent followed by a scan intent. ActivityHooks
 * registration brackets the lifetime: it registers in onCreate and unregisters as the last step of
 * onDestroy.
 */
package prirelor.gmmp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import prirelor.gmmp.R;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.LayoutInflaterHelper;
import prirelor.gmmp.util.ActionBarHelper;
import prirelor.gmmp.util.Logger;

public class ScannerActivity extends Activity {
    /**
     * Each listener holds this activity; the fields are nulled in onDestroy after saveSettings has
     * detached them from the buttons.
     */
    private View.OnClickListener startButtonListener = new StartClickListener(this);
    private View.OnClickListener scanPathsListener = new ScanPathsClickListener(this);
    private View.OnClickListener ignorePathsListener = new IgnorePathsClickListener(this);

    /**
     * Called when the activity is first created.
     *
     * @param icicle If the activity is being re-initialized after
     *               previously being shut down then this Bundle contains the data it most
     *               recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Logger.debug("ScannerActivity", "onCreate()");

        super.onCreate(icicle);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        ActivityHooks.getInstance().register(this);
        // The layout must be set before setupViews, because every findView lookup there searches
        // this inflated view tree.
        setContentView(LayoutInflaterHelper.inflate(R.layout.activity_scanner, null, false));

        setupViews();
    }

    /**
     * Called on Activity destruction
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Settings are persisted on every destruction, from whatever the checkboxes show at that
        // moment, rather than through a save button.
        saveSettings();

        // Clear all listeners
        startButtonListener = null;
        scanPathsListener = null;
        ignorePathsListener = null;

        ActivityHooks.getInstance().unregister(this);
    }

    /**
     * Setup all the views
     */
    private void setupViews() {
        // Set listeners on the buttons
        ((Button) LayoutInflaterHelper.findView(this, R.id.scanner_start_button)).setOnClickListener(startButtonListener);
        ((Button) LayoutInflaterHelper.findView(this, R.id.scanner_scan_paths_button)).setOnClickListener(scanPathsListener);
        ((Button) LayoutInflaterHelper.findView(this, R.id.scanner_ignore_paths_button)).setOnClickListener(ignorePathsListener);

        // Defaults differ per key, so an unsaved preference shows new files, nomedia, folder
        // albums and cue checked, and the other two unchecked. The keys must match those written
        // in saveSettings, including "scanner_follow_no_media", which differs from its view id.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_ignore_album_artist)).setChecked(settings.getBoolean("scanner_ignore_album_artist", false));
        ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_new_files_checkBox)).setChecked(settings.getBoolean("scanner_new_files", true));
        ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_follow_nomedia)).setChecked(settings.getBoolean("scanner_follow_no_media", true));
        ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_format_tags)).setChecked(settings.getBoolean("scanner_format_tags", false));
        ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_separate_folder_albums)).setChecked(settings.getBoolean("scanner_separate_folder_albums", true));
        ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_cue_support)).setChecked(settings.getBoolean("scanner_cue_support", true));

        // The action bar title is only set on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11)
            ActionBarHelper.setTitle(this, R.string.scanner);
    }

    /**
     * Save all settings
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        CheckBox c;
        c = (CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_ignore_album_artist);
        // The first checkbox acts as a test that the layout is present. When it is missing,
        // nothing is saved and the button listeners stay attached.
        if (c != null) {
            editor.putBoolean("scanner_ignore_album_artist", c.isChecked());
            c = (CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_new_files_checkBox);
            editor.putBoolean("scanner_new_files", c.isChecked());
            c = (CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_follow_nomedia);
            editor.putBoolean("scanner_follow_no_media", c.isChecked());
            c = (CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_format_tags);
            editor.putBoolean("scanner_format_tags", c.isChecked());
            c = (CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_separate_folder_albums);
            editor.putBoolean("scanner_separate_folder_albums", c.isChecked());
            c = (CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_cue_support);
            editor.putBoolean("scanner_cue_support", c.isChecked());

            // commit writes the preferences synchronously before the listeners are removed.
            editor.commit();

            // get rid of all the listeners
            Button b;
            b = (Button) LayoutInflaterHelper.findView(this, R.id.scanner_start_button);
            b.setOnClickListener(null);
            b = (Button) LayoutInflaterHelper.findView(this, R.id.scanner_scan_paths_button);
            b.setOnClickListener(null);
            b = (Button) LayoutInflaterHelper.findView(this, R.id.scanner_ignore_paths_button);
            b.setOnClickListener(null);
        }
    }

    /**
     * Starts the file scan service with the chosen settings.
     */
    final void startScan() {
        // delete old entries if asked
        if (((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_delete)).isChecked()) {
            // This intent is started before the scan intent, so the service receives delete-all
            // first on the same component.
            Intent intent = new Intent(getApplicationContext(), FileScanService.class);
            intent.setAction("prirelor.gmmp.filescanservice.delete_all");
            startService(intent);
        }

        // grab scanner settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Folders are stored as one pipe-separated string. If the stored value is empty, no scan
        // intent is sent at all.
        String folders = settings.getString("file_scan_folders_string", FileScanService.DEFAULT_FOLDERS);
        String ignoreFolders = settings.getString("file_ignore_folders", "");

        // send a SCAN command to the service
        if (!folders.equals("")) {
            Intent intent = new Intent(getApplicationContext(), FileScanService.class);
            intent.setAction("prirelor.gmmp.filescanservice.scan");

            // The regex "[|]" matches a literal pipe, so "a|b" becomes {"a", "b"}.
            intent.putExtra("folders", folders.split("[|]"));
            // When the ignore string is empty, the extra is omitted entirely rather than sent as
            // an empty array.
            if (!ignoreFolders.equals(""))
                intent.putExtra("ignore_folders", ignoreFolders.split("[|]"));
            // allow_update is the inverse of the new-files checkbox. When it is checked (only new
            // files), the service gets false.
            intent.putExtra("allow_update", !((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_new_files_checkBox)).isChecked());
            // These values come from the live checkboxes, not from preferences, so changes not yet
            // saved still apply to this scan.
            intent.putExtra("use_nomedia_file", ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_follow_nomedia)).isChecked());
            intent.putExtra("ignore_album_artist", ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_ignore_album_artist)).isChecked());
            intent.putExtra("format_tags", ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_format_tags)).isChecked());
            intent.putExtra("separate_folder_albums", ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_separate_folder_albums)).isChecked());
            intent.putExtra("cue_support", ((CheckBox) LayoutInflaterHelper.findView(this, R.id.scanner_cue_support)).isChecked());

            startService(intent);
        }
    }
}
