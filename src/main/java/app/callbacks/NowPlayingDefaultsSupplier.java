/*
 * Supplies one of fourteen values chosen by the kind set at construction. Most are typed
 * preference handles from the shared store, each with its default. Kind 0 backs EqualizerState's
 * nowPlayingSettings, and kind 4 returns a plain stored number instead of a handle.
 */
package app.callbacks;

import app.support.KeyUtils;

import app.compat.MiscUtilsKt;

import app.functions.ActionCallback;

import prirelor.gmmp.R;
import settings.AppPreferences;

import settings.AppPreferences;

/**
 * Kinds outside 0 to 12 return the second media-control button action preference with default 4.
 */
public final class NowPlayingDefaultsSupplier implements ActionCallback {
    public final int kind;

    public NowPlayingDefaultsSupplier(int kind) {
        this.kind = kind;
    }

    @Override // lambdas.ActionCallback
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AppPreferences.getStore().booleanPreference("player_externalDspEnabled", false);
            case 1:
                return KeyUtils.stringPreference(R.string.pref_gestureFlingRight, AppPreferences.getStore(), "miniPlayer_gestureFlingRight");
            case 2:
                // As with the other layout and background keys, the key goes through
                // withSplitSuffix before lookup.
                return AppPreferences.getStore().intPreference(2, MiscUtilsKt.withSplitSuffix("albumDetailsState_layoutStyle"));
            case 3:
                return AppPreferences.getStore().intPreference(2, "nowPlaying_artStyle");
            case 4:
                AppPreferences instance = AppPreferences.instance;
                // Reads the raw preferences directly, so this kind returns the current number
                // rather than a live preference. The number is -1 when no install version code was
                // stored.
                return AppPreferences.getPreferences().getInt("gmmp_installVersionCode", -1);
            case 5:
                return KeyUtils.stringPreference(R.string.pref_gestureDoubleTap, AppPreferences.getStore(), "miniPlayer_gestureDoubleTap");
            case 6:
                // Same key and default as DspDefaultsSupplier kind 9.
                return AppPreferences.getStore().booleanPreference("player_gmaeEqEnabled", true);
            case 7:
                return AppPreferences.getStore().intPreference(0, "dspSettings_attack");
            case 8:
                return KeyUtils.stringPreference(R.string.pref_gestureFlingRight, AppPreferences.getStore(), "miniPlayer_gestureFlingRight");
            case 9:
                // Decoding priority defaults to -3 when unset.
                return AppPreferences.getStore().intPreference(-3, "player_decodingPriority2");
            case 10:
                return AppPreferences.getStore().booleanPreference("player_externalDspEnabled", false);
            case 11:
                return AppPreferences.getStore().booleanPreference("dynamicTheme_details", false);
            case 12:
                return AppPreferences.getStore().booleanPreference("scrobblerSettings_tasker", false);
            default:
                return AppPreferences.getStore().intPreference(4, "mediaControlSettings_buttonActions_1");
        }
    }
}
