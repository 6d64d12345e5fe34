/*
 * Supplier whose kind picks one settings value to read from AppPreferences with its default, such
 * as the year list group size, current queue position, scan folders, gesture settings, DSP toggles
 * or timing values. Any kind above 11 reads the virtualizer flag.
 */
package app.player;

import app.support.KeyUtils;

import prirelor.gmmp.R;
import settings.AppPreferences;

import app.storage.MediaPaths;

import app.widget.AbstractWidgetProvider;

import prirelor.gmmp.widgets.Widget2x2Provider;

import app.functions.ActionCallback;

public final class PreferenceSupplier implements ActionCallback {

	public final int kind;


	public PreferenceSupplier(int kind){
		this.kind = kind;
	}


	@Override
	public final Object invoke() {
		switch(kind) {
			case 0:
				// getInt takes the default first and the key second, the reverse of getBoolean and
				// getFloat.
				return AppPreferences.getInstance().getInt(1, "yearListState_groupSize");
			case 1:

					// Kind 1 is the only one that does more than read: it updates the 2x2 widgets
					// and returns the provider it used.
					AbstractWidgetProvider widgetProvider = new Widget2x2Provider();
					widgetProvider.updateWidgets();
					return widgetProvider;
			case 2:
				return AppPreferences.getInstance().getInt(1, "queue_currentPosition");
			case 3:
				return AppPreferences.getInstance().getStringSet("scanner_scanFolders", MediaPaths.musicDirectories());
			case 4:
				return KeyUtils.loadGesture(R.string.pref_gestureLongPress, AppPreferences.getInstance(), "miniPlayer_gestureLongPress");
			case 5:
				return KeyUtils.loadGesture(R.string.pref_gestureDoubleTap_nowPlaying, AppPreferences.getInstance(), "nowPlaying_gestureDoubleTap");
			case 6:
				return AppPreferences.getInstance().getFloat("fenteBex_minRating", 3.0F);
			case 7:
				return AppPreferences.getInstance().getBoolean("dspSettings_bassBoostEnabled", false);
			case 8:
				return AppPreferences.getInstance().getBoolean("about_rdp", false);
			case 9:
				return AppPreferences.getInstance().getInt(3, "notificationSettings_buttonActions_2");
			case 10:
				return AppPreferences.getInstance().getInt(1000, "crossfade_manualTime");
			case 11:
				return AppPreferences.getInstance().getInt(5, "playbackSettings_seekForwardTime");
			default:
				return AppPreferences.getInstance().getBoolean("dspSettings_virtualizerEnabled", false);
		}
	}
}
