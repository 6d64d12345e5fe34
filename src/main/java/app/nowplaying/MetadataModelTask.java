package app.nowplaying;

import app.nav.screens.MetadataSelectPage;

import prefs.PreferenceKeys;
import org.greenrobot.eventbus.EventBus;

/**
 * Builds a metadata selection page from the resolved nowPlaying_metadataModel and
 * nowPlaying_metadataCategoryIndex keys.
 */
public final class MetadataModelTask implements Runnable {
    @Override
    public final void run() {
        EventBus.getDefault()
                .post(new MetadataSelectPage(PreferenceKeys.resolve("nowPlaying_metadataModel"), 2131820574, PreferenceKeys.resolve("nowPlaying_metadataCategoryIndex")));
    }
}
