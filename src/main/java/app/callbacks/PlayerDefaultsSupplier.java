/*
 * Supplies one of fifteen values chosen by the kind set at construction. Most kinds return typed
 * preferences from the shared store with defaults. Kind 2 and the default branch perform actions
 * instead and return Unit. Kind 0 backs EqualizerState's playerSettings.
 */
package app.callbacks;

import app.nav.screens.FolderSelectScreen;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Unit;
import app.functions.ActionCallback;

import prirelor.gmmp.R;
import settings.AppPreferences;
import core.AppContext;

import app.storage.MediaPaths;

import org.greenrobot.eventbus.EventBus;

import optional.PreferenceStore;

import app.compat.MiscUtilsKt;

import app.nowplaying.NowPlayingLayout;

import app.playback.PlaybackEffectsKt;

import app.support.KeyUtils;

/**
 * Kinds outside 0 to 13 start effects syncing through PlaybackEffectsKt.
 */
public final class PlayerDefaultsSupplier implements ActionCallback {
    public final int kind;

    public PlayerDefaultsSupplier(int kind) {
        this.kind = kind;
    }

    @Override // lambdas.ActionCallback
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AppPreferences.getStore().booleanPreference("player_eqEnabled", false);
            case 1:
                return KeyUtils.stringPreference(R.string.pref_gestureDoubleTap, AppPreferences.getStore(), "miniPlayer_gestureDoubleTap");
            case 2:
                // The current music directories are copied into a list and posted on the default
                // bus as a folder-selection screen request with the key scanner_scanFolders.
                Set musicDirectories = MediaPaths.musicDirectories();
                ArrayList arrayList = new ArrayList(musicDirectories);
                EventBus bus = EventBus.getDefault();
                Resources resources = AppContext.resources;
                // Without loaded resources, the title falls back to an empty string rather than
                // null.
                String string = resources != null ? resources.getString(R.string.select_action) : null;
                if (string == null) {
                    string = "";
                }
                bus.post(new FolderSelectScreen(string, "scanner_scanFolders", arrayList));
                return Unit.INSTANCE;
            case 3:
                PreferenceStore store = AppPreferences.getStore();
                String key = MiscUtilsKt.withSplitSuffix("nowPlaying_layoutStyle");
                Number layout2 = NowPlayingLayout.LAYOUT_2.id;
                Number layout3 = NowPlayingLayout.LAYOUT_3.id;
                // Installs whose recorded version is at least 553 default to layout 3, and older
                // ones to layout 2. A stored choice under the suffixed key overrides either
                // default. Example: install version 560 gives LAYOUT_3's id.
                return store.intPreference((AppPreferences.getInstallVersion() >= 553 ? layout3 : layout2).intValue(), key);
            case 4:
                return KeyUtils.stringPreference(R.string.pref_gestureLongPress_nowPlaying, AppPreferences.getStore(), "nowPlaying_gestureLongPress");
            case 5:
                return AppPreferences.getStore().booleanPreference("player_gmaeEnabled", true);
            case 6:
                return AppPreferences.getStore().booleanPreference("dspSettings_loudnessEnabled", false);
            case 7:
                return KeyUtils.stringPreference(R.string.pref_gestureDoubleTap, AppPreferences.getStore(), "miniPlayer_gestureDoubleTap");
            case 8:
                return AppPreferences.getStore().booleanPreference("notificationSettings_buttonActionsCompact_2", true);
            case 9:
                // Same key and default as kind 5.
                return AppPreferences.getStore().booleanPreference("player_gmaeEnabled", true);
            case 10:
                return AppPreferences.getStore().booleanPreference("player_silenceRemovalEnabled", false);
            case 11:
                return AppPreferences.getStore().booleanPreference("scrobblerSettings_simpleLastFM", false);
            case 12:
                return AppPreferences.getStore().intPreference(1, "playbackSettings_wakeMode");
            case 13:
                return AppPreferences.getStore().booleanPreference("musicSessionSettings_broadcastAlbumArt", true);
            default:
                // This branch is run only for its side effect; returning Unit keeps the
                // ActionCallback shape.
                PlaybackEffectsKt.startSyncing();
                return Unit.INSTANCE;
        }
    }
}
