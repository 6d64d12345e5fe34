/*
 * Callback that, depending on the index fixed at construction, builds a 2x1 widget provider and
 * refreshes its widgets, reads one app preference from the shared store, or computes a pixel size.
 * Each invoke call repeats the work, and nothing is cached between calls. Results come back as
 * Object, so callers must know which index yields which type.
 */
package app.widget;

import android.content.res.Resources;
import android.util.TypedValue;

import app.functions.ActionCallback;

import core.AppContext;
import prirelor.gmmp.R;
import settings.AppPreferences;

import app.storage.MediaPaths;

import app.support.PreferenceDefaults;

import prirelor.gmmp.widgets.Widget2x1Provider;

public final class SettingSupplier implements ActionCallback {
    public final int index;

    public SettingSupplier(int index) {
        this.index = index;
    }

    @Override
    public Object invoke() {
        int font = 0;
        // Indexes 0 to 11 each map to one fixed action, and any other value, including a negative
        // one, falls to the pixel-size branch.
        switch( this.index) {
            case 0:
                // The caller receives the same provider instance that updateWidgets has just run
                // on.
                Object object = new Widget2x1Provider();
                ((AbstractWidgetProvider)object).updateWidgets();
                return object;
            case 1:
                return AppPreferences.store().getString("playlist_textEncoding", "UTF-8");
            case 2:
                return AppPreferences.store().getString("uiSettings_lockedOrientation", "2");
            case 3:
                return PreferenceDefaults.fromStringRes(R.string.pref_gestureFlingDown, AppPreferences.store(), "miniPlayer_gestureFlingDown");
            case 4:
                return PreferenceDefaults.fromStringRes(R.string.pref_gestureSingleTap_nowPlaying, AppPreferences.store(), "nowPlaying_gestureSingleTap");
            case 5:
                return AppPreferences.store().getInt(1, "queueCompletion_mode");
            case 6:
                return PreferenceDefaults.fromStringRes(R.string.pref_gestureLongPress, AppPreferences.store(), "miniPlayer_gestureLongPress");
            case 7:
                // The default folder set is built on every call, even when a stored set exists.
                return AppPreferences.store().getStringSet("scanner_scanFolders", MediaPaths.musicDirectories());
            case 8:
                return AppPreferences.store().getInt(7, "notificationSettings_buttonActions_1");
            case 9:
                return AppPreferences.store().getInt(1000, "crossfade_autoTime");
            case 10:
                return AppPreferences.store().getInt(5, "playbackSettings_seekBackwardTime");
            case 11:
                return AppPreferences.store().getInt(0, "dspSettings_bassBoostStrength");
            default:
                // 10sp in pixels, or 0 when no resources are available
                Resources rs = AppContext.resources;
                if (rs != null) {
                    // Unit 2 is sp, and the int cast truncates, so at a scaled density of 2.625
                    // the 26.25 pixels become 26.
                    return (int) TypedValue.applyDimension(2, 10.0F, rs.getDisplayMetrics());
                }

                return font;
        }
    }
}
