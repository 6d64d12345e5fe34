/*
 * Supplies one preference value on demand: the index set in the constructor chooses the read, and
 * invoke runs it again against the shared AppPreferences instance on each call. Gesture reads pass
 * a string resource and a key to KeyUtils. Other reads return their fallback when unset, for
 * example 5 for the background downsample or false for the virtualizer. Any index outside 0 to 12
 * reads queue_currentPosition with a fallback of 1.
 */
package app.folderbrowser;

import prirelor.gmmp.R;
import settings.AppPreferences;
import app.support.KeyUtils;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;

public final class DefaultPrefsThird implements Function0 {
    public final int index;

    public DefaultPrefsThird(int n) {
        this.index = n;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return KeyUtils.getPreference(R.string.pref_gestureLongPress, AppPreferences.getInstance(), "miniPlayer_gestureLongPress");
            case 1:
                // Index 1 reads no preference and returns true on every call.
                return Boolean.TRUE;
            case 2:
                return AppPreferences.getInstance().getInt(5, "nowPlaying_backgroundDownsample");
            case 3:
                // This is the same fling-up read that DefaultPrefsFirst makes for its indexes 0
                // and 6.
                return KeyUtils.getPreference(R.string.pref_gestureFlingUp, AppPreferences.getInstance(), "miniPlayer_gestureFlingUp");
            case 4:
                // When unset, the folder set falls back to EmptySet.INSTANCE.
                return AppPreferences.getInstance().getStringSet("bookmarkSettings_folders", EmptySet.INSTANCE);
            case 5:
                return KeyUtils.getPreference(R.string.pref_gestureDoubleTap, AppPreferences.getInstance(), "miniPlayer_gestureDoubleTap");
            case 6:
                return AppPreferences.getInstance().getFloat("dspSettings_balance", 0.0f);
            case 7:
                return AppPreferences.getInstance().getBoolean("dspSettings_virtualizerEnabled", false);
            case 8:
                // Indexes 0 and 8 make identical long-press reads, so they return the same value.
                return KeyUtils.getPreference(R.string.pref_gestureLongPress, AppPreferences.getInstance(), "miniPlayer_gestureLongPress");
            case 9:
                return AppPreferences.getInstance().getInt(5, "notificationSettings_buttonActions_0");
            case 10:
                return AppPreferences.getInstance().getBoolean("player_openslEnabled", false);
            case 11:
                return AppPreferences.getInstance().getBoolean("player_tempoEnabled", false);
            case 12:
                return AppPreferences.getInstance().getBoolean("dynamicTheme_preferVibrant", true);
            default:
                return AppPreferences.getInstance().getInt(1, "queue_currentPosition");
        }
    }
}
