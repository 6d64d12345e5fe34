/*
 * Returns one UI or playback setting chosen by kind, boxed as Object, reading
 * AppPreferences.getInstance() on every call with nothing cached. Kinds 0 to 8 each read one key.
 * Any other value reads player_gmaeEqEnabled.
 */
package app.callbacks2;

import app.media.controls.MediaButtonPreference;
import com.google.gson.Gson;
import app.functions.ActionCallback;
import settings.AppPreferences;
import app.support.KeyUtils;

import prirelor.gmmp.R;

public final class UiSettingsSupplier implements ActionCallback {
    public final int kind;

    public UiSettingsSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return AppPreferences.getInstance().getString("uiSettings_navigationMode_all", "DRAWER");
            case 1:
                // Reads the same fling-right key and resource as case 5 of SettingsSupplier.
                return KeyUtils.getString(R.string.pref_gestureFlingRight, AppPreferences.getInstance(), "miniPlayer_gestureFlingRight");
            case 2:
                // The default is the Gson JSON of a new MediaButtonPreference, built on every
                // call; a stored value comes back as the raw string, unparsed.
                return AppPreferences.getInstance().getString("nowPlaying_fab", new Gson().toJson(new MediaButtonPreference(1, 41, -1, 0)));
            case 3:
                // getInt takes the int before the key: 1 pairs with queue_currentPosition.
                return AppPreferences.getInstance().getInt(1, "queue_currentPosition");
            case 4:
                return KeyUtils.getString(R.string.pref_gestureFlingUp, AppPreferences.getInstance(), "miniPlayer_gestureFlingUp");
            case 5:
                return AppPreferences.getInstance().getBoolean("albumArt_preferEmbedded", false);
            case 6:
                return AppPreferences.getInstance().getBoolean("crossfade_autoEnabled", true);
            case 7:
                return AppPreferences.getInstance().getBoolean("dynamicTheme_applyToAccent", true);
            case 8:
                return AppPreferences.getInstance().getInt(0, "playbackSettings_restoredPosition");
            default:
                return AppPreferences.getInstance().getBoolean("player_gmaeEqEnabled", true);
        }
    }
}
