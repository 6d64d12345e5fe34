/*
 * Supplies one of fifteen values chosen by the kind fixed at construction. Most are typed
 * preference handles from the shared app store, each with its default. They serve as lazy
 * initialisers, for example kind 0 for EqualizerState's active preset. This class caches nothing,
 * so any reuse is up to the caller, as EqualizerState does with its lazy fields.
 */
package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;

import app.support.KeyUtils;

import app.compat.MiscUtilsKt;

import app.functions.ActionCallback;

import collections.CollectionUtils;
import app.collections.ListUtils;
import kotlin.collections.IntIterator;

import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;

import app.device.DeviceInfo;

import optional.PreferenceStore;

import prirelor.gmmp.R;
import settings.AppPreferences;

/**
 * Kinds outside 0 to 13 reach the default branch, which returns the first media-control button
 * action preference with default 5.
 */
public final class DspDefaultsSupplier implements ActionCallback {
    public final int kind;

    public DspDefaultsSupplier(int kind) {
        this.kind = kind;
    }

    @Override // lambdas.ActionCallback
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AppPreferences.getStore().stringPreference("dspSettings_activePreset", "Flat");
            case 1:
                // Kind 8 returns this same key, default resource and store.
                return KeyUtils.stringPreference(R.string.pref_gestureFlingLeft, AppPreferences.getStore(), "miniPlayer_gestureFlingLeft");
            case 2:
                // Unlike the other kinds, this one returns a Handler bound to the main thread's
                // looper rather than a preference.
                return new Handler(Looper.getMainLooper());
            case 3:
                PreferenceStore store = AppPreferences.getStore();
                // The key gets a suffix from withSplitSuffix, and the default comes from the
                // device profile rather than from a constant.
                String key = MiscUtilsKt.withSplitSuffix("nowPlaying_backgroundStyle");
                return store.intPreference(DeviceInfo.instance.getDefaults().backgroundStyle, key);
            case 4:
                PreferenceStore menuStore = AppPreferences.getStore();
                // The until call excludes its end, so the default set holds the fifteen strings
                // "0" to "14".
                IntRange intSpan = RangesKt.until(0, 15);
                ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(intSpan));
                Iterator it = intSpan.iterator();
                while (((IntProgressionIterator) it).hasNext()) {
                    arrayList.add(String.valueOf(((IntIterator) it).nextInt()));
                }
                return menuStore.stringSetPreference("nowPlaying_enabledMenuOptions", ListUtils.toSet(arrayList));
            case 5:
                return AppPreferences.getStore().booleanPreference("player_eqEnabled", false);
            case 6:
                return AppPreferences.getStore().booleanPreference("dspSettings_limiterEnabled", true);
            case 7:
                return AppPreferences.getStore().intPreference(0, "dspSettings_loudnessGain");
            case 8:
                return KeyUtils.stringPreference(R.string.pref_gestureFlingLeft, AppPreferences.getStore(), "miniPlayer_gestureFlingLeft");
            case 9:
                // The key is used exactly as written, with the same default true as
                // NowPlayingDefaultsSupplier kind 6.
                return AppPreferences.getStore().booleanPreference("player_gmaeEqEnabled", true);
            case 10:
                // If the user has stored nothing, the silence threshold defaults to 512.
                return AppPreferences.getStore().intPreference(512, "player_silenceThreshold");
            case 11:
                return AppPreferences.getStore().booleanPreference("dynamicTheme_main", true);
            case 12:
                return AppPreferences.getStore().booleanPreference("scrobblerSettings_scrobbleDroid", false);
            case 13:
                return AppPreferences.getStore().booleanPreference("playbackSettings_keepScreenOn", false);
            default:
                return AppPreferences.getStore().intPreference(5, "mediaControlSettings_buttonActions_0");
        }
    }
}
