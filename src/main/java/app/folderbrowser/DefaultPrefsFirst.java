/*
 * Supplies one preference value on demand: the index given at construction picks which read invoke
 * performs, and the read runs again against the shared AppPreferences instance on every call.
 * Boolean reads pass the key and then the fallback, int reads the fallback and then the key, and
 * gesture reads go through KeyUtils with a string resource and a key. Any index outside 0 to 10,
 * negative ones included, takes the last branch and reads mediaControlSettings_buttonActions_2
 * with a fallback of 200.
 */
package app.folderbrowser;

import prirelor.gmmp.R;
import settings.AppPreferences;
import app.support.KeyUtils;
import kotlin.jvm.functions.Function0;

public final class DefaultPrefsFirst implements Function0 {
    public final int index;

    public DefaultPrefsFirst(int n) {
        this.index = n;
    }

    @Override
    public final Object invoke() {
        // Indexes 0 and 6 make the same fling-up gesture read with the same resource, so they
        // always yield the same value.
        switch (this.index) {
            case 0:
                return KeyUtils.getPreference(R.string.pref_gestureFlingUp, AppPreferences.getInstance(), "miniPlayer_gestureFlingUp");
            case 1:
                return AppPreferences.getInstance().getBoolean("libraryTab_showSearch", true);
            case 2:
                return AppPreferences.getInstance().getBoolean("albumDetailsState_enqueueAllOnSelection", true);
            case 3:
                return AppPreferences.getInstance().getBoolean("nowPlaying_artCropToFit", false);
            case 4:
                return KeyUtils.getPreference(R.string.pref_gestureFlingLeft, AppPreferences.getInstance(), "miniPlayer_gestureFlingLeft");
            case 5:
                return AppPreferences.getInstance().getInt(500, "dspSettings_release");
            case 6:
                return KeyUtils.getPreference(R.string.pref_gestureFlingUp, AppPreferences.getInstance(), "miniPlayer_gestureFlingUp");
            case 7:
                return AppPreferences.getInstance().getInt(-19, "player_playbackPriority2");
            case 8:
                return AppPreferences.getInstance().getBoolean("dynamicTheme_widget", true);
            case 9:
                return AppPreferences.getInstance().getBoolean("dynamicTheme_playing", true);
            case 10:
                return AppPreferences.getInstance().getBoolean("scrobblerSettings_broadcastMetadata", true);
            default:
                return AppPreferences.getInstance().getInt(200, "mediaControlSettings_buttonActions_2");
        }
    }
}
