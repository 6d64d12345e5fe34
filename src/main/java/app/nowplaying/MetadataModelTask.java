/*
 * Posts, on run, a navigation event to the metadata selection page for now playing, passing both
 * preference keys through withSplitSuffix along with the now-playing raw resource.
 */
package app.nowplaying;

import app.nav.screens.MetadataSelectPage;

import app.compat.MiscUtilsKt;
import org.greenrobot.eventbus.EventBus;
import prirelor.gmmp.R;

public final class MetadataModelTask implements Runnable {
    @Override
    public final void run() {
        EventBus.getDefault()
                .post(new MetadataSelectPage(MiscUtilsKt.withSplitSuffix("nowPlaying_metadataModel"), R.raw.metadata_select_now_playing, MiscUtilsKt.withSplitSuffix("nowPlaying_metadataCategoryIndex")));
    }
}
