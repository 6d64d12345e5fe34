package app.nowplaying;

import app.nav.screens.MetadataSelectPage;

import prefs.PreferenceKeys;

/**
 * Builds a metadata selection page from the resolved nowPlaying_metadataModel and
 * nowPlaying_metadataCategoryIndex keys.
 */
public final class MetadataModelTask implements Runnable {
    @Override
    public final void run() {
        ob.c_2.b()
                .f(new MetadataSelectPage(PreferenceKeys.resolve("nowPlaying_metadataModel"), 2131820574, PreferenceKeys.resolve("nowPlaying_metadataCategoryIndex")));
    }
}
