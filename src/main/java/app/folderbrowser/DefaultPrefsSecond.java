/*
 * Supplies one preference value on demand: the index fixed at construction selects the read, and
 * every call to invoke repeats it against the shared AppPreferences instance. Gesture reads go
 * through KeyUtils with a string resource and a key. The other reads pass a fallback that is
 * returned when nothing is stored, such as 30 for the blur radius or 1.0f for the tempo. Any index
 * outside 0 to 10 falls to the last branch, an int read of mediaControlSettings_buttonActions_3
 * with a fallback of -1.
 */
package app.folderbrowser;

import app.album.details.AlbumDetailsContainerFragment;
import app.compat.MiscUtilsKt;
import prirelor.gmmp.R;
import settings.AppPreferences;
import app.support.KeyUtils;
import kotlin.jvm.functions.Function0;

public final class DefaultPrefsSecond implements Function0 {
    public final int index;

    public DefaultPrefsSecond(int n) {
        this.index = n;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                // Cases 0 and 6 repeat the same fling-down read, so both indexes give the same
                // value.
                return KeyUtils.getPreference(R.string.pref_gestureFlingDown, AppPreferences.getInstance(), "miniPlayer_gestureFlingDown");
            case 1: {
                kotlin.reflect.KProperty<?>[] properties = AlbumDetailsContainerFragment.DELEGATED_PROPERTIES;
                // The stored key is the one MiscUtilsKt.withSplitSuffix builds from
                // albumDetailsState_layoutStyle, not the bare name; with no value stored under it
                // the read yields 2.
                return AppPreferences.getInstance().getInt(2, MiscUtilsKt.withSplitSuffix("albumDetailsState_layoutStyle"));
            }
            case 2:
                return AppPreferences.getInstance().getInt(30, "nowPlaying_backgroundBlurRadius");
            case 3:
                return KeyUtils.getPreference(R.string.pref_gestureFlingRight, AppPreferences.getInstance(), "miniPlayer_gestureFlingRight");
            case 4:
                return AppPreferences.getInstance().getInt(0, "dspSettings_quality");
            case 5:
                return AppPreferences.getInstance().getBoolean("dspSettings_balanceEnabled", true);
            case 6:
                return KeyUtils.getPreference(R.string.pref_gestureFlingDown, AppPreferences.getInstance(), "miniPlayer_gestureFlingDown");
            case 7:
                return AppPreferences.getInstance().getInt(-3, "player_dspPriority2");
            case 8:
                return AppPreferences.getInstance().getFloat("player_tempo", 1.0f);
            case 9:
                return AppPreferences.getInstance().getBoolean("dynamicTheme_singleColor", true);
            case 10:
                return AppPreferences.getInstance().getBoolean("scrobblerSettings_groupAlbumWithArtist", true);
            default:
                return AppPreferences.getInstance().getInt(-1, "mediaControlSettings_buttonActions_3");
        }
    }
}
