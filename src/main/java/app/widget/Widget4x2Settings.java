/*
 * Callback for the 4x2 widget chosen by index: 0 builds a provider and refreshes its widgets, 1
 * returns a new empty list, 2 to 6 read preference values, and any other index flips the forced
 * mono preference.
 */
package app.widget;

import android.content.SharedPreferences;

import app.functions.ActionCallback;

import prirelor.gmmp.R;
import settings.AppPreferences;

import app.support.PreferenceDefaults;

import kotlin.Unit;
import prirelor.gmmp.widgets.Widget4x2Provider;

import java.util.ArrayList;

public final class Widget4x2Settings implements ActionCallback {
    public final int index;

    public Widget4x2Settings(int index) {
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch(this.index) {
            case 0:
                Object object = new Widget4x2Provider();
                ((AbstractWidgetProvider)object).updateWidgets();
                return object;
            case 1:
                // A new ArrayList is made on each call, so separate callers never share the same
                // list.
                return new ArrayList();
            case 2:
                return PreferenceDefaults.fromStringRes(R.string.pref_gestureFlingRight_nowPlaying, AppPreferences.store(), "nowPlaying_gestureFlingRight");
            case 3:
                return AppPreferences.store().getInt(4, "notificationSettings_buttonActions_4");
            case 4:
                return AppPreferences.store().getBoolean("replaygain_enabled", false);
            case 5:
                return AppPreferences.store().getInt(0, "playbackSettings_shuffleMode");
            case 6:
                return AppPreferences.store().getBoolean("dspSettings_loudnessEnabled", false);
            default:
                // Flip the forced mono output setting
                boolean forceMono = !AppPreferences.sharedPreferences().getBoolean("player_forceMono", false);
                SharedPreferences.Editor editor = AppPreferences.sharedPreferences().edit();
                editor.putBoolean("player_forceMono", forceMono);
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply();
                return Unit.INSTANCE;
        }
    }
}
