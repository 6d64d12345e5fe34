/*
 * Returns one player setting chosen by kind, boxed as Object, by asking
 * AppPreferences.getInstance() on every call; nothing is cached here, so a changed preference
 * shows on the next invoke. Kinds 0 to 9 each read one key. Any other value, negative ones
 * included, reads the bass-boost flag.
 */
package app.callbacks2;

import app.functions.ActionCallback;
import settings.AppPreferences;
import app.support.KeyUtils;

import prirelor.gmmp.R;

public final class PlayerSettingsSupplier implements ActionCallback {
    public final int kind;

    public PlayerSettingsSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AppPreferences.getInstance().getBoolean("nowPlaying_splitView", false);
            case 1:
                return KeyUtils.getString(R.string.pref_gestureFlingUp, AppPreferences.getInstance(), "miniPlayer_gestureFlingUp");
            case 2:
                return AppPreferences.getInstance().getBoolean("nowPlaying_gesturesEnabled", true);
            case 3:
                return KeyUtils.getString(R.string.pref_gestureFlingDown, AppPreferences.getInstance(), "miniPlayer_gestureFlingDown");
            case 4:
                // getInt takes the int before the key, the reverse of getBoolean and getString, so
                // 10 here pairs with dspSettings_bandCount.
                return AppPreferences.getInstance().getInt(10, "dspSettings_bandCount");
            case 5:
                return AppPreferences.getInstance().getString("playlist_textEncoding", "UTF-8");
            case 6:
                return AppPreferences.getInstance().getBoolean("mediaStoreSync_enabled", true);
            case 7:
                return AppPreferences.getInstance().getBoolean("notificationSettings_showArt", true);
            case 8:
                return AppPreferences.getInstance().getBoolean("crossfade_manualEnabled", true);
            case 9:
                // Same argument order as above: 0 pairs with playbackSettings_repeatMode.
                return AppPreferences.getInstance().getInt(0, "playbackSettings_repeatMode");
            default:
                return AppPreferences.getInstance().getBoolean("dspSettings_bassBoostEnabled", false);
        }
    }
}
