/*
 * Callback for the 4x1 widget that, by its construction index, builds a provider and refreshes its
 * widgets, reads one preference value, or, for any index outside 0 to 11, calls toggleMono and
 * returns Kotlin's Unit. Each call does its work afresh and returns an Object whose type depends
 * on the index.
 */
package app.widget;

import app.functions.ActionCallback;

import app.compat.MiscUtilsKt;

import prirelor.gmmp.R;
import settings.AppPreferences;

import app.playback.PlaybackEffectsKt;

import app.storage.MediaPaths;
import app.storage.StorageLocation;

import app.support.PreferenceDefaults;

import kotlin.Unit;
import prirelor.gmmp.widgets.Widget4x1Provider;

import optional.PreferenceStore;

public final class Widget4x1Settings implements ActionCallback {
    public final int index;

    public Widget4x1Settings(int index) {
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch(this.index) {
            case 0:
                Object object = new Widget4x1Provider();
                ((AbstractWidgetProvider)object).updateWidgets();
                return object;
            case 1:
                return AppPreferences.store().getString("playlist_textEncoding", "UTF-8");
            case 2:
                return PreferenceDefaults.fromStringRes(R.string.pref_gestureFlingLeft_nowPlaying, AppPreferences.store(), "nowPlaying_gestureFlingLeft");
            case 3:
                return AppPreferences.store().getBoolean("playlistDetailsState_autoSave", true);
            case 4:
                PreferenceStore stValue = AppPreferences.store();
                // The playlist folder path is resolved before the lookup, so it is computed even
                // when a location is already stored.
                String string = MediaPaths.pathFor(StorageLocation.PLAYLIST);
                return stValue.getString("playlist_saveLocation", string);
            case 5:
                // The key used is the base name as transformed by withSplitSuffix, not the literal
                // string itself.
                return AppPreferences.store().getInt(2, MiscUtilsKt.withSplitSuffix("artistDetails_layoutStyle"));
            case 6:
                return AppPreferences.store().getInt(0, "fenteBex_selectionMode");
            case 7:
                return AppPreferences.store().getInt(0, "dspSettings_bassBoostStrength");
            case 8:
                return AppPreferences.store().getInt(6, "notificationSettings_buttonActions_3");
            case 9:
                return AppPreferences.store().getInt(0, "crossfade_autoMode");
            case 10:
                return AppPreferences.store().getBoolean("notificationSettings_showWhenPaused", true);
            case 11:
                return AppPreferences.store().getInt(0, "dspSettings_virtualizerStrength");
            default:
                // Unlike the other branches, this one changes state rather than reading a value,
                // and Unit.INSTANCE gives Kotlin callers a non-null result.
                PlaybackEffectsKt.toggleMono();
                return Unit.INSTANCE;
        }
    }
}
